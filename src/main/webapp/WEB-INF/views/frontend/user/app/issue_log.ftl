<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "证书申请记录" "frontend">
<p>应用ID：${(appID?c)!} &nbsp; <a href="${c}/user/app/${(appID?c)!}/detail">返回应用详情</a></p>
<@l.list>[['serialNumber','序列号'],['subject','主题'],['issuer','颁发者'],['algo','算法'],['status','状态'],['createTime','签发时间'],['fingerprint','指纹']]</@l.list>
</@l.page>
