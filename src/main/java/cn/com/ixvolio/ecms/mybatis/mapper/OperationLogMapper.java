package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.OperationLogModel;

import java.util.List;
import java.util.Map;

/**
 * The all-log and user-stamp queries each pair a list with its count for paging. clearOperationLog
 * takes no filter and returns the number of rows removed.
 */
public interface OperationLogMapper extends SqlMapper {

	/**
	 * 插入日志
	 * @param operationLogModel 操作日志
	 */
	int insertOperationLog(OperationLogModel operationLogModel);

	/**
	 * 查询所有日志
	 * @return List
	 */
	List<OperationLogModel> selectOperationLogs(Map parameter);

	/**
	 * 查询刻章日志
	 * @return List
	 */
	List<OperationLogModel> selectUserStampOperationLogs(Map parameter);

	/**
	 * 查询所有日志的数量
	 * @return
	 */
	int countOperationLogs(Map parameter);

	/**
	 * 查询刻章日志的数量
	 * @param parameter
	 * @return
	 */
	int countUserStampOperationLogs(Map parameter);
	
	/**
	 * 清除日志记录
	 * @return
	 */
	int clearOperationLog();
}
