<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "添加签章服务端证书" "backend">
<@l.sscForm "/backend/seal/certificate/add", {}, true/>
</@l.page>
