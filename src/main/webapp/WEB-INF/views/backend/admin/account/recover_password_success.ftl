<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "密码已重置">
<p>新密码：<b>${randomPassword!}</b>，请登录后立即修改。</p>
<p><a href="${c}/login/backend/index">去登录</a></p>
</@l.page>
