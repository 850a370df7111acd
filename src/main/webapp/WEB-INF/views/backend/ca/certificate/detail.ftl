<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "CA服务详情" "backend">
<#if ca??>
<table><@l.r "主题", ca.subject!""/><@l.r "颁发者", ca.issuer!""/><@l.r "算法", ca.algo!""/><@l.r "指纹", ca.fingerprint!""/></table>
<h3>修改</h3>
<@l.caForm "/backend/ca/certificate/${ca.ID?c}/update", ca, ssc![]/>
<#else><p>未找到该CA服务</p></#if>
</@l.page>
