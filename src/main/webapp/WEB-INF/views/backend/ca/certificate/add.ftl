<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "添加CA服务" "backend">
<@l.caForm "/backend/ca/certificate/add", {}, []/>
</@l.page>
