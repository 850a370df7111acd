<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "本地CA" "backend">
<ol>
<li><a href="${c}/backend/ca/local/pkcs10/add">生成密钥对和证书请求 (PKCS#10)</a></li>
<li><a href="${c}/backend/ca/local/certificate/all/pkcs10">证书请求列表，下载请求文件交上级CA签发</a></li>
<li><a href="${c}/backend/ca/local/certificate/import">导入签发的CA证书</a></li>
<li><a href="${c}/backend/ca/local/certificate/all/cert">本地CA证书列表</a></li>
</ol>
</@l.page>
