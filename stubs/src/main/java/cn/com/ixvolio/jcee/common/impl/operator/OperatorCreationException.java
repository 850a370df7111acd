// Stands in for the maker's crypto library class of this name; a BouncyCastle
// OperatorCreationException under the library's package.
package cn.com.ixvolio.jcee.common.impl.operator;

public class OperatorCreationException extends org.bouncycastle.operator.OperatorCreationException {

	private static final long serialVersionUID = 1L;

	public OperatorCreationException(String msg) {
		super(msg);
	}
}
