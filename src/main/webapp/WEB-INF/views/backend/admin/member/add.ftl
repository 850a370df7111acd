<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "添加系统管理员" "backend">
<form method="post" action="${c}/backend/admin/member/system/add" onsubmit="return this.password.value==this.p2.value||!alert('两次输入的密码不一致')">
<label>账号 <input name="account" required onblur="ck(this)"> <span id="ck"></span></label>
<label>密码 <input type="password" name="password" required></label>
<label>确认密码 <input type="password" name="p2" required></label>
<label>昵称 <input name="nickName" required></label>
<label>邮箱 <input type="email" name="email"></label>
<label>手机 <input name="cellphone"></label>
<button>添加</button></form>
<script>function ck(i){var x=new XMLHttpRequest();x.open('POST','${c}/backend/admin/account/validate');x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){document.getElementById('ck').textContent=JSON.parse(x.responseText).valid?'可用':'账号已存在'};x.send('account='+encodeURIComponent(i.value))}</script>
</@l.page>
