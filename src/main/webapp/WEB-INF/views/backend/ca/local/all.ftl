<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "本地CA证书" "backend">
<p><a href="${c}/backend/ca/local/certificate/import">导入证书</a></p>
<@l.list>[['ID','ID'],['subject','主题'],['algorithm','算法'],['keySize','密钥长度']]</@l.list>
</@l.page>
