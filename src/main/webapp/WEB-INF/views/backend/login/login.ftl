<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "管理员登录">
<form method="post" action="${c}/login/backend/submit">
<#if redirect_uri??><input type="hidden" name="redirect_uri" value="${redirect_uri}"></#if>
<label>账号 <input name="account" value="${(loginForm.account)!}" required></label>
<label>密码 <input type="password" name="password" required></label>
<label>验证码 <input name="captchaCode" size="8" required autocomplete="off"> <img src="${c}/captcha/get" alt="验证码" title="点击刷新" onclick="this.src='${c}/captcha/get?'+Date.now()"></label>
<button>登录</button></form>
<p><a href="${c}/backend/admin/account/password/recover">忘记密码</a> | <a href="${c}/backend/init/index">系统初始化</a></p>
</@l.page>
