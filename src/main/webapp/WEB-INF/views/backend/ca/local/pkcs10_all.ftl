<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "证书请求" "backend">
<p><a href="${c}/backend/ca/local/pkcs10/add">生成证书请求</a> | <a href="${c}/backend/ca/local/certificate/import">导入证书</a></p>
<@l.list>[['ID','ID'],['subject','主题'],['algorithm','算法'],['keySize','密钥长度'],['','请求文件','/backend/ca/local/pkcs10/download/{ID}/direct']]</@l.list>
</@l.page>
