<#ftl output_format="HTML">
<#-- Shared page frame, menus, prompts and the list script. Pages: <#import "/common/layout.ftl" as l> -->
<#global c=rc.contextPath>
<#assign questions=["您的出生地是？","您母亲的姓名是？","您就读的小学名称是？","您最喜欢的一本书是？","您的第一个宠物叫什么名字？"]>
<#macro m u t><a href="${c}${u}">${t}</a><br></#macro>
<#-- helpers: table row, option, question select, status names -->
<#assign st={"0":"待审核","1":"正常","-1":"已拒绝","-2":"已冻结"}>
<#assign ku={"128":"数字签名","64":"不可否认","32":"密钥加密","16":"数据加密","8":"密钥协商","4":"证书签名","2":"CRL签名","1":"仅加密","32768":"仅解密"}>
<#macro r k v><tr><th>${k}</th><td>${v}</td></tr></#macro>
<#macro o v t s><option value="${v}"<#if v==s> selected</#if>>${t}</option></#macro>
<#macro qs s=0><select name="question"><#list questions as q><@o q?counter?c q s?c/></#list></select></#macro>
<#macro pcs x><label>PCS服务地址 <input name="pcsUrl" value="${(x.pcsUrl)!}"></label><label>PCS密钥ID <input name="pcsKeyID" value="${(x.pcsKeyID)!}"></label><label>PCS密钥PIN <input type="password" name="pcsKeyPin" value="${(x.pcsKeyPin)!}"></label></#macro>
<#macro dg x><#local s=(x.digestAlgorithm)!"sha256"><label>摘要算法 <select name="digestAlgorithm"><@o "sha256" "SHA-256" s/><@o "sha1" "SHA-1" s/><@o "SM3" "SM3" s/></select></label></#macro>
<#-- shows only the fieldsets whose data-m holds the chosen mode -->
<#macro modes n><script>function sm(v){document.querySelectorAll('fieldset[data-m]').forEach(function(f){f.hidden=f.getAttribute('data-m').indexOf(v)<0})}sm(document.querySelector('[name=${n}]').value)</script></#macro>
<#-- CAForm (add and update); lcas: local CA certificates for mode 2, fetched from the binding list when empty -->
<#macro caForm act ca lcas>
<form method="post" action="${c}${act}">
<label>名称 <input name="aliasName" value="${(ca.aliasName)!}" required></label>
<#local s=((ca.issueMode)!1)?c><label>发证模式 <select name="issueMode" onchange="sm(this.value)"><@o "1" "1 - PCS 签名服务" s/><@o "2" "2 - 本地CA" s/><@o "3" "3 - UniRA" s/></select></label>
<fieldset data-m="13"><legend>CA证书 (Base64)</legend><textarea name="certificate">${(ca.certificate)!}</textarea></fieldset>
<fieldset data-m="1"><legend>PCS</legend><@pcs ca/></fieldset>
<fieldset data-m="2"><legend>本地CA证书</legend><select name="localCACertificateId" id="lca"><#list lcas as x><option value="${x.ID?c}@${x.certificate!}"<#if (ca.localCACertificateId)?? && ca.localCACertificateId==x.ID> selected</#if>>${x.subject!}</option></#list></select></fieldset>
<fieldset data-m="3"><legend>UniRA</legend><label>服务地址 <input name="uniraUrl" value="${(ca.uniraUrl)!}"></label><label>身份证书 <textarea name="uniraIdentityCertificate">${(ca.uniraIdentityCertificate)!}</textarea></label><label>身份证书私钥 <textarea name="uniraIdentityPrivateKey">${(ca.uniraIdentityPrivateKey)!}</textarea></label><label>模板ID <input name="uniraTemplateID" value="${(ca.uniraTemplateID)!}"></label></fieldset>
<@dg ca/><button>提交</button></form><@modes "issueMode"/>
<#if !lcas?has_content><script>(function(){var x=new XMLHttpRequest(),s=document.getElementById('lca');x.open('POST','${c}/backend/ca/local/certificate/binding');x.onload=function(){var j=JSON.parse(x.responseText);if(j.ret==0)j.ssc.forEach(function(l){s.add(new Option(l.subject,l.ID+'@'+l.certificate))});else s.add(new Option(j.error,''))};x.send()})()</script></#if>
</#macro>
<#-- SealServerCertificateForm; pfx: multipart with the PFX mode (add page only) -->
<#macro sscForm act ca pfx>
<form method="post" action="${c}${act}"<#if pfx> enctype="multipart/form-data"</#if>>
<label>名称 <input name="aliasName" value="${(ca.aliasName)!}" required></label>
<#local s=((ca.signMode)!1)?c><label>签名方式 <select name="signMode" onchange="sm(this.value)"><@o "1" "1 - PCS 签名服务" s/><@o "2" "2 - 证书 + 私钥" s/><#if pfx><@o "3" "3 - PFX 文件" s/></#if></select></label>
<fieldset data-m="12"><legend>证书 (Base64)</legend><textarea name="certificate">${(ca.certificate)!}</textarea></fieldset>
<fieldset data-m="2"><legend>私钥 (Base64)</legend><textarea name="privateKey"></textarea></fieldset>
<fieldset data-m="1"><legend>PCS</legend><@pcs ca/></fieldset>
<#if pfx><fieldset data-m="3"><legend>PFX</legend><label>PFX文件 <input type="file" name="pfxFile"></label><label>PIN <input type="password" name="pin"></label></fieldset></#if>
<@dg ca/><button>提交</button></form><@modes "signMode"/>
</#macro>
<#macro page title side="">
<#local pn=(Application.config.platformName)!"ECMS">
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${title} - ${pn}</title>
<style>body{font-family:sans-serif;margin:0}header{background:#345;color:#fff;padding:8px 16px}header a{color:#fff}nav{float:left;width:170px;padding:8px;line-height:1.6}main{margin-left:200px;padding:4px 16px}main.w{margin-left:0}table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:3px 6px;text-align:left;vertical-align:top}.msg{padding:6px;border:1px solid #9c9;background:#efe}.err{border-color:#c99;background:#fee}label{display:block;margin:6px 0}textarea{width:40em;height:6em}</style>
</head><body>
<header><b>${pn}</b><#if side=="backend"><#local u=(Session.LSSF_ADMIN_SESSION)!><#else><#local u=(Session.LSSF_USER_SESSION)!></#if>
<#if side!="" && (u.account)??> &nbsp; ${u.account} | <a href="${c}/login/${side}/logout">退出</a></#if></header>
<#if side!="">
<#local r=((u.role)!0)?c>
<nav>
<#if side=="backend">
<#if r!="0"><@m "/backend/admin/welcome" "首页"/><@m "/backend/admin/account/info" "账号信息"/><@m "/backend/admin/account/safety" "密码保护"/><@m "/backend/admin/account/password/modify" "修改密码"/></#if>
<#if ResourceOfSuperAdmin(r)><@m "/backend/admin/member/system/all" "系统管理员"/></#if>
<#if ResourceOfSuperAdmin(r) || ResourceOfSystemAdmin(r)>
<b>开发者与应用</b><br><@m "/backend/user/status/2audit" "待审核开发者"/><@m "/backend/user/status/all" "全部开发者"/><@m "/backend/app/status/2audit" "待审核应用"/><@m "/backend/app/status/all" "全部应用"/>
<b>CA</b><br><@m "/backend/ca/certificate/status/all" "CA服务"/><@m "/backend/ca/template/status/all" "证书模板"/><@m "/backend/ca/engine/setup" "加密引擎"/><@m "/backend/ca/local/add" "本地CA"/><@m "/backend/ca/local/certificate/all/pkcs10" "证书请求"/><@m "/backend/ca/local/certificate/all/cert" "本地CA证书"/>
<b>签章</b><br><@m "/backend/seal/certificate/status/all" "签章服务端证书"/><@m "/backend/system/seal/parameters" "签章参数"/>
<b>系统</b><br><@m "/backend/system/title" "平台名称"/>
</#if>
<#if ResourceOfSuperAdmin(r) || ResourceOfSystemAdmin(r) || ResourceOfAuditAdmin(r)><@m "/backend/log/all" "操作日志"/></#if>
<#elseif ResourceOfAppOwner(r)>
<@m "/user/welcome" "首页"/><@m "/user/app/status/all" "我的应用"/><@m "/user/app/add" "添加应用"/><@m "/user/account/info" "账号信息"/><@m "/user/account/safety" "密码保护"/><@m "/user/account/password/modify" "修改密码"/>
</#if>
</nav></#if>
<main<#if side==""> class="w"</#if>><h2>${title}</h2>
<#if messenger??><p class="msg">${messenger.message!}</p></#if>
<#if prompt??><p class="msg">${prompt.message!}</p></#if>
<#if error??><p class="msg err">${error}</p></#if>
<#if warning??><p class="msg">${warning}</p></#if>
<#nested>
</main></body></html>
</#macro>
<#-- Paged table filled from the POST of this URL (DataTables parameters). Nested content: JS array of
 [property, label, link template "/x/{ID}/y" | value map | function(row) returning HTML]. -->
<#macro list url="">
<p><input id="q" placeholder="关键字"> <button onclick="L.go(0)">搜索</button></p>
<table><thead><tr id="th"></tr></thead><tbody id="rows"></tbody></table><p id="pg"></p>
<script>
var C='${c}';
function esc(s){return s==null?'':String(s).replace(/[&<>"']/g,function(x){return '&#'+x.charCodeAt(0)+';'})}
function val(r,k){k.split('.').forEach(function(p){r=r==null?null:r[p]});return r}
function url(t,r){return C+t.replace(/\{([\w.]+)\}/g,function(m,k){return encodeURIComponent(val(r,k))})}
function act(t,r,a,n){return '<form method="post" style="display:inline" action="'+esc(url(t,r))+'"><input type="hidden" name="action" value="'+a+'"><button>'+n+'</button></form> '}
var L=(function(cols,u){var s=0,n=10,d=0,b=document.getElementById('rows'),no='<tr><td colspan="'+cols.length+'">';
document.getElementById('th').innerHTML=cols.map(function(x){return '<th>'+esc(x[1])+'</th>'}).join('');
function go(p){s=p;var x=new XMLHttpRequest(),me=++d;x.open('POST',u||location.pathname);
x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');
x.onload=function(){var j=null;try{j=JSON.parse(x.responseText)}catch(e){}
if(!j){b.innerHTML=no+'加载失败</td></tr>';return}if(me!=d)return;
var t=j.recordsFiltered!=null?j.recordsFiltered:(j.recordsTotal||0),pg=Math.max(1,Math.ceil(t/n));
b.innerHTML=(j.data||[]).map(function(r){return '<tr>'+cols.map(function(x){var v=x[0]?val(r,x[0]):null,f=x[2];
if(typeof f=='function')v=f(r);else if(typeof f=='string')v='<a href="'+esc(url(f,r))+'">'+esc(v==null?'查看':v)+'</a>';else v=esc(f&&v in f?f[v]:v);
return '<td>'+v+'</td>'}).join('')+'</tr>'}).join('')||no+'无数据</td></tr>';
document.getElementById('pg').innerHTML='共 '+t+' 条，第 '+(s/n+1)+'/'+pg+' 页 '+(s>0?'<a href="#" onclick="L.go('+(s-n)+');return false">上一页</a> ':'')+(s+n<t?'<a href="#" onclick="L.go('+(s+n)+');return false">下一页</a>':'')};
x.send('draw='+me+'&start='+s+'&length='+n+'&search%5Bvalue%5D='+encodeURIComponent(document.getElementById('q').value)+'&search%5Bregex%5D=false')}
document.getElementById('q').onkeydown=function(e){if(e.key=='Enter')go(0)};
go(0);return {go:go}})(<#nested>,'${url}');
</script>
</#macro>
