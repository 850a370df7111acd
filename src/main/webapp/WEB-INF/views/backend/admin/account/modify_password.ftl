<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "修改密码" "backend">
<form method="post" action="${c}/backend/admin/account/password/modify" onsubmit="return this.password.value==this.p2.value||!alert('两次输入的密码不一致')">
<label>原密码 <input type="password" name="oldPassword" required></label>
<label>新密码 <input type="password" name="password" required></label>
<label>确认新密码 <input type="password" name="p2" required></label>
<button>修改</button></form>
</@l.page>
