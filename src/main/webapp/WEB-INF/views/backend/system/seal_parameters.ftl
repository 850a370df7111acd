<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "签章参数" "backend">
<form method="post" action="${c}/backend/system/seal/parameters">
<label>TSA 服务地址 <input name="tsaUrl" size="50" value="${(spf.tsaUrl)!}"></label>
<label>OCSP 服务地址 <input name="ocspUrl" size="50" value="${(spf.ocspUrl)!}"></label>
<button>保存</button></form>
</@l.page>
