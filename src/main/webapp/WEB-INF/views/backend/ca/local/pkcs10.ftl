<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "生成证书请求" "backend">
<form method="post" action="${c}/backend/ca/local/pkcs10/add">
<label>密钥算法 <select name="algorithm"><option>SM2/256</option><option>RSA/2048</option><option>RSA/4096</option><option>RSA/1024</option></select></label>
<label>通用名称 (CN) <input name="cn" required></label>
<label>部门 (OU) <input name="ou"></label>
<label>组织 (O) <input name="o"></label>
<label>城市 (L) <input name="l"></label>
<label>省份 (ST) <input name="st"></label>
<p>国家 (C) 固定为 CN</p>
<button>生成</button></form>
</@l.page>
