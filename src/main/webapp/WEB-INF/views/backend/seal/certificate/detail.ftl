<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "签章服务端证书详情" "backend">
<#if ca??><#assign u="/backend/seal/certificate/${ca.ID?c}">
<table><@l.r "主题", ca.subject!""/><@l.r "颁发者", ca.issuer!""/><@l.r "算法", ca.algo!""/><@l.r "指纹", ca.fingerprint!""/><@l.r "状态", {"0":"已注销","1":"未绑定印章","2":"已绑定印章"}[ca.status?c]!""/></table>
<p><#if ca.status==2><a href="${c}${u}/stamp/detail">查看印章</a><#elseif ca.status==1><a href="${c}${u}/stamp/bind">绑定印章</a></#if></p>
<h3>修改</h3>
<p>修改时需重新填写证书和密钥；PFX 方式的证书请重新添加。</p>
<@l.sscForm u+"/update", ca, false/>
<#else><p>未找到该证书</p></#if>
</@l.page>
