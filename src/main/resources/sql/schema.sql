-- ECMS schema (MariaDB). Applied at every start, so each statement only creates what is missing.

CREATE TABLE IF NOT EXISTS tb_admin (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	account VARCHAR(64) NOT NULL UNIQUE,
	password VARCHAR(128) NOT NULL,
	nick_name VARCHAR(64),
	email VARCHAR(128),
	cellphone VARCHAR(32),
	role INT NOT NULL,
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_admin_password_safety (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL UNIQUE,
	question_id INT NOT NULL,
	answer VARCHAR(255) NOT NULL,
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_user (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	account VARCHAR(64) NOT NULL UNIQUE,
	password VARCHAR(128) NOT NULL,
	nick_name VARCHAR(64),
	email VARCHAR(128),
	cellphone VARCHAR(32),
	role INT NOT NULL,
	identity_image MEDIUMBLOB,
	status INT NOT NULL DEFAULT 0,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_password_safety (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL UNIQUE,
	question_id INT NOT NULL,
	answer VARCHAR(255) NOT NULL,
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_app (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(128) NOT NULL,
	url VARCHAR(255),
	description VARCHAR(1024),
	logo MEDIUMBLOB,
	enterprise_name VARCHAR(255),
	enterprise_usc_code VARCHAR(64),
	user_id INT NOT NULL,
	reason VARCHAR(1024),
	app_key VARCHAR(128) UNIQUE,
	app_secret VARCHAR(128),
	template_id INT,
	status INT NOT NULL DEFAULT 0,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_app_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_app_contact (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	app_id INT NOT NULL UNIQUE,
	name VARCHAR(64),
	phone VARCHAR(32),
	email VARCHAR(128),
	address VARCHAR(255),
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_app_parameter (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	app_id INT NOT NULL UNIQUE,
	rate_limit INT,
	total_quantity INT,
	enable_seal INT NOT NULL DEFAULT 0,
	server_certificate_id INT,
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_ca (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	alias_name VARCHAR(128) NOT NULL,
	subject VARCHAR(1024),
	issuer VARCHAR(1024),
	algo VARCHAR(32),
	certificate MEDIUMTEXT,
	fingerprint VARCHAR(64),
	issue_mode INT NOT NULL,
	digest_algorithm VARCHAR(32),
	parameter MEDIUMTEXT,
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_template (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(128) NOT NULL,
	description VARCHAR(1024),
	key_algo VARCHAR(32),
	ca_id INT,
	key_usage INT,
	extended_key_usage INT,
	validity INT,
	private_key_exportable VARCHAR(8),
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_subject_and_extension (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	template_id INT NOT NULL,
	type INT NOT NULL,
	name VARCHAR(128),
	sname VARCHAR(64),
	oid VARCHAR(128),
	value VARCHAR(1024),
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_sae_template (template_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_certificate (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	subject VARCHAR(1024),
	extension TEXT,
	issuer VARCHAR(1024),
	algo VARCHAR(32),
	serial_number VARCHAR(64),
	fingerprint VARCHAR(64),
	certificate MEDIUMTEXT,
	private_key TEXT,
	private_key_deadline DATETIME NULL,
	purpose INT NOT NULL DEFAULT 1,
	app_id INT,
	ca_id INT,
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_certificate_app (app_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_local_ca (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	algorithm VARCHAR(32),
	key_size INT,
	subject VARCHAR(1024),
	pkcs10 TEXT,
	private_key TEXT,
	public_key_hash VARCHAR(64),
	certificate MEDIUMTEXT,
	status INT NOT NULL DEFAULT 0,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_local_ca_key (public_key_hash)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_operation_log (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	type INT NOT NULL,
	operation VARCHAR(255),
	result VARCHAR(64),
	target TEXT,
	field VARCHAR(64),
	field_value INT,
	operate_by INT,
	ip VARCHAR(64),
	log_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_parameter (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	value MEDIUMTEXT,
	update_by INT,
	update_time DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_seal_server_certificate (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	alias_name VARCHAR(128) NOT NULL,
	subject VARCHAR(1024),
	issuer VARCHAR(1024),
	algo VARCHAR(32),
	certificate MEDIUMTEXT,
	fingerprint VARCHAR(64),
	stamp MEDIUMTEXT,
	sign_mode INT NOT NULL,
	digest_algorithm VARCHAR(32),
	parameter MEDIUMTEXT,
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_certificate_user (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	unique_id VARCHAR(64) NOT NULL UNIQUE,
	name VARCHAR(128),
	id_type INT,
	id_no VARCHAR(64),
	phone VARCHAR(32),
	stamp MEDIUMTEXT,
	stamp_type INT NOT NULL DEFAULT 1,
	certificate_id INT,
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_seal_rule (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	certificate_user_id INT NOT NULL,
	location_mode VARCHAR(16),
	keyword VARCHAR(255),
	posx FLOAT,
	posy FLOAT,
	reason VARCHAR(255),
	location VARCHAR(255),
	status INT NOT NULL DEFAULT 1,
	create_by INT,
	create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_rule_user (certificate_user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
