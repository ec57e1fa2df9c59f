package com.welvotor.model;

public enum CallerIDEntryRoutingSchemaOption {
	IGNORE_CALLER_ID,
	ALPHA_TAG_ONLY,
	USE_ROUTING_SCHEMA_1,
	USE_ROUTING_SCHEMA_2,
	USE_ROUTING_SCHEMA_3,
	USE_ROUTING_SCHEMA_4,
	USE_ROUTING_SCHEMA_5,
	USE_ROUTING_SCHEMA_6,
	USE_ROUTING_SCHEMA_7,
	USE_ROUTING_SCHEMA_8,
	USE_ROUTING_SCHEMA_9,
	USE_ROUTING_SCHEMA_10;

	// Zero-based schema index; the two options before USE_ROUTING_SCHEMA_1 give negative values
	public int getRoutingSchemaIndex() {
		return ordinal() - 2;
	}
}
