<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "印章" "backend">
<#if ssc??>
<table><@l.r "证书", ssc.aliasName!""/><@l.r "主题", ssc.subject!""/></table>
<#if ssc.stamp??><p><img src="data:image/png;base64,${ssc.stamp}" alt="印章" style="max-width:300px"></p></#if>
</#if>
<p><a href="${c}/backend/seal/certificate/status/all">返回列表</a></p>
</@l.page>
