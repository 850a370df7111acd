/*
 * Mapper that writes a whole list of custom subject and extension records in one batch insert.
 */
package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.SubjectAndExtensionModel;

import java.util.List;

public interface SubjectAndExtensionMapper extends SqlMapper {

	/**
	 * 将自定义主题和扩展域的数据进行批量插入
	 */
	int batchInsertSubjectAndExtension(List<SubjectAndExtensionModel> subjectAndExtensions);
}
