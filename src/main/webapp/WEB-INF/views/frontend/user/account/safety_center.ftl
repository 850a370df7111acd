<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "密码保护" "frontend">
<#if user??>
<p><#if user.passwordSafetyID??>已设置密码保护问题：${l.questions[(user.question!1)-1]!}<#else>尚未设置密码保护问题</#if></p>
<form method="post" action="${c}/user/account/safety">
<#if user.passwordSafetyID??><input type="hidden" name="ID" value="${user.passwordSafetyID?c}"></#if>
<label>问题 <@l.qs user.question!1/></label>
<label>答案 <input name="answer" required></label>
<button>保存</button></form>
<h3>找回密码用的邮箱</h3>
<form method="post" action="${c}/user/account/info/update"><input type="hidden" name="target" value="safety"><input type="hidden" name="nickName" value="${user.nickName!}"><input type="hidden" name="cellphone" value="${user.cellphone!}">
<label>邮箱 <input type="email" name="email" value="${user.email!}"></label><button>保存</button></form>
</#if>
</@l.page>
