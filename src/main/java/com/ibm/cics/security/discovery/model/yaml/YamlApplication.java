package com.ibm.cics.security.discovery.model.yaml;

import java.util.List;

/**
 * This class represents an application entry in the snakeyaml format, as the model's
 * YAML output writes it: each of name, owner and description, the last one with the
 * application's origin transactions.
 */
public class YamlApplication {

	/** This is the name of the application */
	public String name;

	/** This is the owner of the application */
	public String owner;

	/** This is the description of the application */
	public String description;

	/** This contains the transactions that the application starts from */
	public List<String> origin_transactions;


	/** No-arg constructor required by SnakeYaml. */
	public YamlApplication() {
	}
}
