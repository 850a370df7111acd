<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "导入本地CA证书" "backend">
<form method="post" action="${c}/backend/ca/local/certificate/import">
<label>证书 (Base64 或 PEM) <textarea name="certificate" required></textarea></label>
<button>导入</button></form>
</@l.page>
