<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "原型列表">
<p><a href="${c}/prototype/create">添加原型</a> | <a href="${c}/prototype/index">返回</a></p>
<@l.list "${c}/prototype/status/all">[['ID','ID'],['name','名称'],['description','描述'],['status','状态',{0:'停用',1:'启用'}],['createBy','创建人']]</@l.list>
</@l.page>
