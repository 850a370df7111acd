<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "欢迎" "backend">
<table>
<@l.r "本机序列号 (MAC)", serialID!""/>
<@l.r "授权许可", (license!false)?string("有效","无效")/>
<@l.r "有效期", validity!""/>
<@l.r "授权数量", allocatedNumber!"-"/>
</table>
</@l.page>
