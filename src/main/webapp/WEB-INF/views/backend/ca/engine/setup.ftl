<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "加密引擎设置" "backend">
<p>当前：${engineType!"未设置"}</p>
<form method="post" action="${c}/backend/ca/engine/setup">
<label><input type="radio" name="engineType" value="file"<#if (engineType!"file")=="file"> checked</#if>> 软件（文件）引擎</label>
<label><input type="radio" name="engineType" value="hardware"<#if (engineType!"")=="hardware"> checked</#if>> 硬件引擎</label>
<button>保存</button></form>
</@l.page>
