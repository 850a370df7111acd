<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "注册开发者账号">
<#assign f=registerForm!{}>
<form method="post" action="${c}/user/register" enctype="multipart/form-data" onsubmit="return this.password.value==this.p2.value||!alert('两次输入的密码不一致')">
<label>账号 <input name="account" value="${f.account!}" required onblur="ck(this)"> <span id="ck"></span></label>
<label>密码 <input type="password" name="password" required></label>
<label>确认密码 <input type="password" name="p2" required></label>
<label>昵称 <input name="nickName" value="${f.nickName!}"></label>
<label>邮箱 <input type="email" name="email" value="${f.email!}" required></label>
<label>手机 <input name="cellphone" value="${f.cellphone!}"></label>
<label>身份证明图片 <input type="file" name="identityImage" accept="image/*" required></label>
<button>注册</button></form>
<p><a href="${c}/login/frontend/index">已有账号，去登录</a></p>
<script>function ck(i){var x=new XMLHttpRequest();x.open('POST','${c}/user/account/validate');x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){document.getElementById('ck').textContent=JSON.parse(x.responseText).valid?'可用':'账号已存在'};x.send('account='+encodeURIComponent(i.value))}</script>
</@l.page>
