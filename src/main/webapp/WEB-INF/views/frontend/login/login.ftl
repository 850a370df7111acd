<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "开发者登录">
<form method="post" action="${c}/login/frontend/submit">
<#if redirect_uri??><input type="hidden" name="redirect_uri" value="${redirect_uri}"></#if>
<label>账号 <input name="account" value="${(loginForm.account)!}" required></label>
<label>密码 <input type="password" name="password" required></label>
<label>验证码 <input name="captchaCode" size="8" required autocomplete="off"> <img src="${c}/captcha/get" alt="验证码" title="点击刷新" onclick="this.src='${c}/captcha/get?'+Date.now()"></label>
<button>登录</button></form>
<p><a href="${c}/user/register">注册开发者账号</a> | <a href="${c}/user/account/password/recover">忘记密码</a></p>
</@l.page>
