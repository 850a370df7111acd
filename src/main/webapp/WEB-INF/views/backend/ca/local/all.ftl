<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "本地CA证书" "backend">
<p><a href="${c}/backend/ca/local/certificate/import">导入证书</a></p>
<@l.list>[['ID','ID'],['subject','主题'],['issuer','颁发者'],['algorithm','算法'],['keySize','密钥长度'],['notBefore','生效'],['notAfter','过期'],['fingerprint','指纹']]</@l.list>
</@l.page>
