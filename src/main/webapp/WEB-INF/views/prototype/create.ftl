<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "添加原型">
<form method="post" action="${c}/prototype/create">
<label>名称 <input name="name" required></label>
<label>描述 <input name="description" size="50"></label>
<button>添加</button></form>
<p><a href="${c}/prototype/status/all">原型列表</a></p>
</@l.page>
