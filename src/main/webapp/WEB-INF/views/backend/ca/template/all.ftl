<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "证书模板" "backend">
<p><a href="${c}/backend/ca/template/add">添加证书模板</a></p>
<@l.list>[['ID','ID'],['name','名称','/backend/ca/template/{ID}/detail'],['keyAlgo','密钥算法'],['validity','有效期(分钟)'],['ca.aliasName','CA'],['status','状态',{0:'停用',1:'正常'}],['description','描述']]</@l.list>
</@l.page>
