<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "系统初始化：设置密码保护问题">
<form method="post" action="${c}/backend/init/safety">
<label>问题 <@l.qs/></label>
<label>答案 <input name="answer" required></label>
<button>保存</button></form>
</@l.page>
