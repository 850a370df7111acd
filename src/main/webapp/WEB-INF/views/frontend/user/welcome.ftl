<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "欢迎" "frontend">
<p>欢迎，${(Session.LSSF_USER_SESSION.account)!""}。</p>
<p><a href="${c}/user/app/status/all">我的应用</a> | <a href="${c}/user/app/add">添加应用</a></p>
</@l.page>
