package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.seal.RuleModel;

/**
 * insertRule returns affected rows as an Integer; selectRule expects at most one rule per id.
 */
public interface SealRuleMapper extends SqlMapper {
	
	/**
	 * 插入规则，(包括模板，用户，证书)
	 * @param model
	 */
	Integer insertRule(RuleModel model);
	
	/**
	 * 根据 id 关联查询规则所有与之相联的内容
	 * @param certificateUserId
	 */
	RuleModel selectRule(Integer certificateUserId);
}
