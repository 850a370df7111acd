<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "签章服务端证书" "backend">
<p><a href="${c}/backend/seal/certificate/add">添加签章服务端证书</a></p>
<@l.list>[['ID','ID'],['aliasName','名称','/backend/seal/certificate/{ID}/detail'],['subject','主题'],['signMode','签名方式',{1:'PCS',2:'证书+私钥',3:'PFX'}],['algo','算法'],['status','状态',{0:'已注销',1:'未绑定印章',2:'已绑定印章'}],['','印章',function(r){return r.status==2?'<a href="'+esc(url('/backend/seal/certificate/{ID}/stamp/detail',r))+'">查看印章</a>':r.status==1?'<a href="'+esc(url('/backend/seal/certificate/{ID}/stamp/bind',r))+'">绑定印章</a>':''}]]</@l.list>
</@l.page>
