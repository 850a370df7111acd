<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "系统管理员详情" "backend">
<#if admin??>
<#assign u="${c}/backend/admin/member/system/${admin.ID?c}">
<table><@l.r "账号", admin.account!""/><@l.r "状态", l.st[(admin.status!0)?c]!""/><@l.r "创建时间", (admin.createTime?string("yyyy-MM-dd HH:mm:ss"))!""/></table>
<h3>修改</h3>
<form method="post" action="${u}/update">
<label>昵称 <input name="nickName" value="${admin.nickName!}" required></label>
<label>邮箱 <input type="email" name="email" value="${admin.email!}"></label>
<label>手机 <input name="cellphone" value="${admin.cellphone!}"></label>
<label>重置密码（不改请留空） <input type="password" name="password"></label>
<button>保存</button></form>
<h3>删除</h3>
<form method="post" action="${u}/delete" onsubmit="return confirm('确定删除该管理员？')"><button>删除</button></form>
<#else><p>未找到该管理员</p></#if>
<p><a href="${c}/backend/admin/member/system/all">返回列表</a></p>
</@l.page>
