<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "我的应用" "frontend">
<p><a href="${c}/user/app/add">添加应用</a></p>
<@l.list>[['ID','ID'],['name','应用名称','/user/app/{ID}/detail'],['url','网址'],['status','状态',{0:'待审核',1:'正常','-1':'已拒绝','-2':'已冻结'}],['appKey','App Key'],['','证书记录',function(r){return '<a href="'+esc(url('/user/app/{ID}/log',r))+'">查看</a>'}]]</@l.list>
</@l.page>
