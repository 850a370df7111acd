<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "账号信息" "frontend">
<#if user??>
<table><@l.r "账号", user.account!""/><@l.r "状态", l.st[(user.status!0)?c]!""/><@l.r "注册时间", (user.createTime?string("yyyy-MM-dd HH:mm:ss"))!""/></table>
<form method="post" action="${c}/user/account/info/update">
<label>昵称 <input name="nickName" value="${user.nickName!}"></label>
<label>邮箱 <input type="email" name="email" value="${user.email!}"></label>
<label>手机 <input name="cellphone" value="${user.cellphone!}"></label>
<button>保存</button></form>
<#if user.identityImage??><p>身份证明图片：<br><img src="${user.identityImage}" style="max-width:300px"></p></#if>
<#else><p>未找到账号信息</p></#if>
</@l.page>
