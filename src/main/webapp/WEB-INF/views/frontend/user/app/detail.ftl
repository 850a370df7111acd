<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "应用详情" "frontend">
<#if app??>
<#assign u="${c}/user/app/${app.ID?c}"><#assign k=app.contact!{}>
<table>
<@l.r "状态", l.st[(app.status!0)?c]!""/><@l.r "拒绝原因", app.reason!""/>
<@l.r "App Key", app.appKey!""/><@l.r "App Secret", app.appSecret!""/>
<@l.r "发证总量", (app.parameter.totalQuantity?c)!""/><@l.r "已发证数量", (app.parameter.usedQuantity?c)!""/><@l.r "API访问频率", (app.parameter.rateLimit?c)!""/>
</table>
<p><a href="${u}/log">证书申请记录</a></p>
<h3>应用信息</h3>
<form method="post" action="${u}/info/update" enctype="multipart/form-data">
<label>应用名称 <input name="name" value="${app.name!}" required></label>
<label>网址 <input name="url" value="${app.url!}"></label>
<label>描述 <textarea name="description">${app.description!}</textarea></label>
<label>图标 <#if app.logo??><img src="${app.logo}" height="48"></#if> <input type="file" name="logo" accept="image/*"></label>
<label>企业名称 <input name="enterpriseName" value="${app.enterpriseName!}"></label>
<label>统一社会信用代码 <input name="enterpriseUscCode" value="${app.uscCode!}"></label>
<button>保存</button></form>
<h3>联系人</h3>
<form method="post" action="${u}/contact/update">
<label>姓名 <input name="name" value="${k.name!}"></label>
<label>电话 <input name="phone" value="${k.phone!}"></label>
<label>邮箱 <input type="email" name="email" value="${k.email!}"></label>
<label>地址 <input name="address" size="50" value="${k.address!}"></label>
<button>保存</button></form>
<#else><p>未找到该应用</p></#if>
</@l.page>
