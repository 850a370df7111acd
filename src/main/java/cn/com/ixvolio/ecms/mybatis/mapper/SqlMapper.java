package cn.com.ixvolio.ecms.mybatis.mapper;

/**
 * Marker interface extended by all mappers.
 */
public interface SqlMapper {

}
