<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "开发者" "backend">
<p><#list {"all":"全部","2audit":"待审核","normal":"正常","frozen":"已冻结","rejected":"已拒绝"} as k,v><#if k==status!""><b>${v}</b><#else><a href="${c}/backend/user/status/${k}">${v}</a></#if> </#list></p>
<@l.list>[['ID','ID'],['account','账号'],['nickName','昵称'],['email','邮箱'],['cellphone','手机'],['identityImage','证件图片',function(r){return r.identityImage?'<img src="'+esc(r.identityImage)+'" height="60" title="点击放大" onclick="this.height=this.height==60?400:60">':''}],['status','状态',{0:'待审核',1:'正常','-1':'已拒绝','-2':'已冻结'}],['createTime','注册时间'],['','操作',function(r){var u='/backend/user/{ID}/process';return (r.status!=1?act(u,r,'approve','通过'):'')+(r.status==0?act(u,r,'reject','拒绝'):'')+(r.status==1?act(u,r,'freeze','冻结'):'')+act(u,r,'delete','删除')}]]</@l.list>
</@l.page>
