<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "应用" "backend">
<p><#list {"all":"全部","2audit":"待审核","normal":"正常","frozen":"已冻结","rejected":"已拒绝"} as k,v><#if k==status!""><b>${v}</b><#else><a href="${c}/backend/app/status/${k}">${v}</a></#if> </#list></p>
<@l.list>[['ID','ID'],['name','应用名称','/backend/app/{ID}/detail'],['enterpriseName','企业名称'],['url','网址'],['status','状态',{0:'待审核',1:'正常','-1':'已拒绝','-2':'已冻结'}],['','证书记录',function(r){return '<a href="'+esc(url('/backend/app/{ID}/log',r))+'">查看</a>'}]]</@l.list>
</@l.page>
