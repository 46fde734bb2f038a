/*
 * Combines the receiver-taking property with the variable descriptor and adds no members.
 */
package reflect.model;

public interface MemberProperty<T, V> extends ExtensionProperty<T, V>, VariableDescriptor<V> {
}
