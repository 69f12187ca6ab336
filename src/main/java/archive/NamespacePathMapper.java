/*
 * Builds a child namespace's full path from the owner's current namespacePath and the element
 * text, joined by exactly one slash: /a with b gives /a/b, and / with b gives /b.
 */
package archive;

final class NamespacePathMapper implements PathQuery {

    private NamespaceAssetIterator owner;

    NamespacePathMapper(NamespaceAssetIterator arg) {
        owner = arg;
    }

    @Override
    public final Object evaluate(Object next) {
        XmlElement namespaceElement = (XmlElement) next;
        return new StringBuilder().append(owner.namespacePath).append(owner.namespacePath.endsWith("/") ? "" : "/").append(namespaceElement.textValue((ElementDef) null)).toString();
    }
}
