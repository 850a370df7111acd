/*
 * Plain mutable holder for one contact's name, phone, email and address, with a getter and setter
 * per field and no checks or conversion; unlike the other value objects here it does not extend
 * BaseVO.
 */
package cn.com.ixvolio.ecms.web.vo;

public class ContactVO {

	private String name;
	private String phone;
	private String email;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
