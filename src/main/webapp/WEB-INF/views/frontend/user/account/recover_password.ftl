<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "找回开发者密码">
<form method="post" action="${c}/user/account/password/recover">
<label>账号 <input name="account" required></label>
<label>邮箱 <input type="email" name="email" required></label>
<label>问题 <@l.qs/></label>
<label>答案 <input name="answer" required></label>
<button>找回</button></form>
<p><a href="${c}/login/frontend/index">返回登录</a></p>
</@l.page>
