<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "账号信息" "backend">
<#if user??>
<form method="post" action="${c}/backend/admin/account/info/update">
<table><@l.r "账号", user.account!""/><@l.r "创建时间", (user.createTime?string("yyyy-MM-dd HH:mm:ss"))!""/></table>
<label>昵称 <input name="nickName" value="${user.nickName!}"></label>
<label>邮箱 <input type="email" name="email" value="${user.email!}"></label>
<label>手机 <input name="cellphone" value="${user.cellphone!}"></label>
<button>保存</button></form>
<#else><p>未找到账号信息</p></#if>
</@l.page>
