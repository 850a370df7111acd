<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "证书模板详情" "backend">
<#if template??><#assign t=template>
<table>
<@l.r "名称", t.name!""/><@l.r "描述", t.description!""/><@l.r "密钥算法", t.keyAlgo!""/>
<@l.r "签发CA", (t.ca.aliasName)!""/><@l.r "有效期（分钟）", (t.validity?c)!""/><@l.r "允许导出私钥", t.privateKeyExportable!""/>
<tr><th>密钥用法</th><td><#list l.ku as k,v><#if ((t.keyUsage!0) / k?number)?floor % 2 == 1>${v} </#if></#list></td></tr>
</table>
<#list [["主题项",t.subjects![]],["扩展项",t.extensions![]]] as g>
<h3>${g[0]}</h3>
<table><tr><th>名称</th><th>简称</th><th>OID</th><th>默认值</th></tr>
<#list g[1] as x><tr><td>${x.name!}</td><td>${x.sname!}</td><td>${x.oid!}</td><td>${x.value!}</td></tr></#list></table>
</#list>
</#if>
<p><a href="${c}/backend/ca/template/status/all">返回列表</a></p>
</@l.page>
