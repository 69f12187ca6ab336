/*
 * Destroys the assets whose namespace matches, by sending one asset.query whose where clause is
 * namespace='<escaped namespace>' and whose results are piped into the asset.destroy service.
 */
package archive;

final class AssetDestroyAction
	implements Resolver
{
	private String namespace;
	
	public AssetDestroyAction(String namespace)
	{
		this.namespace = namespace;
	}

	@Override
	public final Object resolve(AbstractServerConnection conn) {
		String where = new StringBuilder("namespace='").append(StringUtils.escapeSingleQuoted(namespace)).append("'").toString();
		
		XmlBuilder xmlArgs = new XmlBuilder();
		xmlArgs.add("where", null, where);
		xmlArgs.add("action", null, "pipe");
		xmlArgs.push("service", new String[]{"name", "asset.destroy"});
		
		conn.invokeServiceWithArgs("asset.query", xmlArgs.document());
		
		return null;
	}

}
