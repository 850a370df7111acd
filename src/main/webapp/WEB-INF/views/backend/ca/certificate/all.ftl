<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "CA服务" "backend">
<p><a href="${c}/backend/ca/certificate/add">添加CA服务</a></p>
<@l.list>[['ID','ID'],['aliasName','名称','/backend/ca/certificate/{ID}/detail'],['issueMode','发证模式',{1:'PCS',2:'本地CA',3:'UniRA'}],['subject','主题'],['algo','算法'],['digestAlgorithm','摘要算法'],['status','状态',{0:'停用',1:'正常'}]]</@l.list>
</@l.page>
