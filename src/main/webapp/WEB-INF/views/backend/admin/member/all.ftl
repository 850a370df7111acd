<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "系统管理员" "backend">
<p><a href="${c}/backend/admin/member/${module!"system"}/add">添加系统管理员</a></p>
<@l.list>[['ID','ID'],['account','账号','/backend/admin/member/${module!"system"}/{ID}/detail'],['nickName','昵称'],['email','邮箱'],['cellphone','手机'],['status','状态',{0:'待审核',1:'正常','-1':'已拒绝','-2':'已冻结'}],['createTime','创建时间']]</@l.list>
</@l.page>
