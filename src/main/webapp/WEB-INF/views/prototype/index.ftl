<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "原型">
<p><a href="${c}/prototype/status/all">原型列表</a> | <a href="${c}/prototype/create">添加原型</a></p>
</@l.page>
