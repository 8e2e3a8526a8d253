package com.ibm.cics.security.discovery.model.yaml;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.introspector.BeanAccess;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.introspector.PropertyUtils;
import org.yaml.snakeyaml.representer.Representer;

/**
 * This represents a custom Representer class for SnakeYaml.
 * 
 * It uses property utils that build the property set of a bean in the order
 * the properties are supplied, rather than in a sorted order.
 */
public class DiscoveryRepresenter extends Representer{
	public DiscoveryRepresenter(DumperOptions options) {
		super(options);
		// SnakeYaml's default builds a sorted set. A LinkedHashSet instead keeps the order
		// returned by getPropertiesMap, so the output follows the declared field order.
		PropertyUtils propUtil = new PropertyUtils() {
			@Override // @formatter:off
			protected Set<Property> createPropertySet(Class<? extends Object> type,
					BeanAccess beanAccess) {
				// Keep readable properties (read-only ones only when allowed), preserving their order
				return this.getPropertiesMap(type, beanAccess).values().stream().sequential()
						.filter(property -> property.isReadable() && (this.isAllowReadOnlyProperties() || property.isWritable()))
						.collect(Collectors.toCollection(LinkedHashSet::new));
				}
			};
		// This must come after super(options) so that every bean is represented with this property
		// order.
		this.setPropertyUtils(propUtil);	
	}

}
