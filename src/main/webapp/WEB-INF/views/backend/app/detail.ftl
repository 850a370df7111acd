<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "应用详情" "backend">
<#if app??>
<#assign u="${c}/backend/app/${app.ID?c}"><#assign p=app.parameter!{}>
<table>
<@l.r "应用名称", app.name!""/><@l.r "网址", app.url!""/><@l.r "描述", app.description!""/>
<tr><th>图标</th><td><#if app.logo??><img src="${app.logo}" height="48"></#if></td></tr>
<@l.r "企业名称", app.enterpriseName!""/><@l.r "统一社会信用代码", app.uscCode!""/>
<@l.r "状态", l.st[(app.status!0)?c]!""/><@l.r "拒绝原因", app.reason!""/>
<@l.r "证书模板ID", (app.templateID?c)!""/><@l.r "App Key", app.appKey!""/><@l.r "App Secret", app.appSecret!""/>
<@l.r "联系人", (app.contact.name)!""/><@l.r "联系电话", (app.contact.phone)!""/><@l.r "联系邮箱", (app.contact.email)!""/><@l.r "联系地址", (app.contact.address)!""/>
</table>
<p><a href="${u}/log">证书申请记录</a></p>
<h3>审核</h3>
<form method="post" action="${u}/process"><input type="hidden" name="action" value="approve">
<label>证书模板 <select name="templateID" required><#list templates![] as t><option value="${t.ID?c}"<#if (app.templateID)?? && app.templateID==t.ID> selected</#if>>${t.name!}</option></#list></select></label>
<button>通过</button></form>
<form method="post" action="${u}/process"><input type="hidden" name="action" value="reject"><label>拒绝原因 <input name="reason"></label><button>拒绝</button></form>
<form method="post" action="${u}/process" onsubmit="return confirm('确定冻结该应用？')"><input type="hidden" name="action" value="freeze"><button>冻结</button></form>
<h3>应用参数</h3>
<p>已发证数量：${(p.usedQuantity?c)!0}</p>
<form method="post" action="${u}/parameter">
<label>发证总量 <input type="number" name="totalQuantity" value="${(p.totalQuantity?c)!}" required></label>
<label>API访问频率 (1-500) <input type="number" name="rateLimit" min="1" max="500" value="${(p.rateLimit?c)!}" required></label>
<label><input type="checkbox" name="enableSeal" value="1"<#if (p.enableSeal!0)==1> checked</#if>> 启用签章</label>
<label>签章服务端证书 <select name="serverCertificateId" id="ssc"><option value="">（无）</option></select></label>
<button>保存</button></form>
<script>(function(){var x=new XMLHttpRequest(),s=document.getElementById('ssc'),v='${(p.serverCertificateId?c)!}';x.open('POST','${c}/backend/seal/certificate/binding');x.onload=function(){var j=JSON.parse(x.responseText);(j.ssc||[]).forEach(function(e){s.add(new Option(e.aliasName+' ('+e.subject+')',e.ID,false,e.ID==v))})};x.send()})()</script>
<#else><p>未找到该应用</p></#if>
</@l.page>
