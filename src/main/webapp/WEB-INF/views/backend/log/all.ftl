<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "操作日志" "backend">
<form method="post" action="${c}/backend/log/clear" onsubmit="return confirm('确定清空全部日志？')"><button>清空日志</button></form>
<@l.list>[['ID','ID'],['operation','操作'],['result','结果'],['target','对象'],['field','字段'],['fieldValue','值'],['operateBy','操作人ID'],['IP','IP'],['logTime','时间']]</@l.list>
</@l.page>
