package archive;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import net.sf.saxon.trans.XPathException;

/**
 * A {@code PathMap} holds path nodes connected by links, each link being a
 * step to a group of further links, and simplifies them so that each node
 * becomes the entry point of its links.
 */
public class PathMap {

    private final List pathNodes = new ArrayList();

    public boolean accepts(PathMap e) {return ReadBuffer.equal(null, null); }

    public PathNode findOrCreateNode(Node node) {
        for (int i1 = 0; i1 < pathNodes.size(); i1++) {
            PathNode e = (PathNode) pathNodes.get(i1);
            if (node.equals(e.node)) return e;
        }
        PathNode e = new PathNode(node, (byte) 0);
        pathNodes.add(e);
        return e;
    }

    public PathNode[] getNodes() {
        return (PathNode[]) pathNodes.toArray(new PathNode[pathNodes.size()]);
    }

    public PathNode findRoot(String id) {
        PathNode[] nodes = getNodes();

        PathNode root = null;
        for (int i = 0; i < nodes.length; i++) {
            // simplify() may return a different node than the one passed in, and that node is the
            // one inspected and returned.
            PathNode node = simplify(nodes[i]);
            String file = null;
            Node data = node.node;

            /*
             * Take the base URI from the node, if it carries one.
             */
            if (data instanceof NameNode) {
                NameNode name = (NameNode) data;
                file = name.name;
            } else if (data instanceof ValueNode) {
                ValueNode value = (ValueNode) data;
                file = value.value;
            }

            /*
             * Resolve the reference of the first child against the base URI.
             * Without a base URI, only an absolute reference is used.
             */
            String href = null;
			// This assumes every node's data is a CompositeNode with at least one child. Otherwise
			// the cast or the index throws.
			Node child = ((CompositeNode) data).getChildren()[0];
            if (child instanceof UriNode) {
                try {
                    UriNode entry = (UriNode) child;
                    String reference = entry.expression.getValue();

                    // Without a base URI, a relative reference leaves href null, so the node can
                    // never match id.
                    if (file == null) {
                        URI dir = new URI(reference);
                        if (dir.isAbsolute()) {
                            href = reference;
                        }
                    } else {
                        UriResolver resolver = UriResolver.getInstance();
                        href = resolver.resolve(reference, file).toString();
                    }
                } catch (URISyntaxException ex) {
                    /* An unresolvable reference leaves no href. */
                } catch (XPathException ex) {
                    /* An unresolvable reference leaves no href. */
                }
            }

            /* Only one node may match the document URI. */
            if (id.equals(href)) {
                // A second match throws instead of picking one. If nothing matches, the method
                // returns null.
                if (root != null) throw new IllegalStateException("More than one document root found in path map for " + id);
                else {
                    root = node;
                }
            }
        }
        return root;
    }


    /**
     * Simplifies the links below the given node, replacing a document node by
     * a root node first. Each node is simplified only once.
     */
    public PathNode simplify(PathNode source) {
        /*
         * A node that was simplified already is returned as it is.
         */
        if (source.processed) {
            // The processed flag makes simplify() safe to call repeatedly, as findRoot() does for
            // every node.
            return source;
        }
        PathNode end = source;

        /*
         * A document node is replaced by a root node with the same filter,
         * which takes over its links.
         */
        if (source.node instanceof DocumentNode) {
            RootNode rootNode = new RootNode();
            rootNode.setFilter(source.node.getFilter());
            // From here on, the root node, not source, receives the links and the processed flag.
            end = findOrCreateNode(rootNode);

            /*
             * Make links from the end
             */
            for (int i = source.links.size() - 1; i >= 0; i--) {
                Link link = (Link) source.links.get(i);
                switch (link.step.kind) {
                    // Kinds 2 and 8 keep their step and are wrapped under a self step of kind 4.
                    // Every other kind is re-added as kind 5 on the same axis, pointing to the
                    // same group.
                    case 2:
                    case 8:
                        /*
                         * Wrap the link in a new group reached by a self step.
                         */
                        Step selfStep = new Step((byte) 4, Axes.AXIS_SELF);
                        Group wrapper = new Group((byte) 0);
                        wrapper.links.add(link);
                        end.addLink(selfStep, wrapper);
                        break;
                    default:
                        Step parseStep = new Step((byte) 5, link.step.axis);
                        end.addLink(parseStep, link.group);
                }
            }

            /*
             * Remove the original node from the list of nodes:
             */
            for (int i = 0; i < pathNodes.size(); i++) {
                if (pathNodes.get(i) == source) {
                    pathNodes.remove(i);
                    break;
                }
            }

        }

        /*
         * Simplify the groups below the node.
         */
        Stack<Group> stack = new Stack<Group>();
        // The node itself sits at the bottom of the stack, so a stack of size 1 means there is no
        // parent group.
        stack.push(end);
        simplifyChildren(end, stack);
        end.processed = true;
        return end;
    }


    public void simplifyChildren(PathNode source, Stack<Group> lock) {
        // The top of the stack is the group being simplified, and the element below it is its
        // parent.
        Group group = lock.peek();

        /*
         * A marked group marks the node being simplified.
         */
        if (group.marked) source.marked = true;

        /*
         * Simplify the child groups first.
         */
        for (int i = 0; i < group.links.size(); i++) {
            // Child groups are simplified first, depth first. Recursion depth follows the link
            // depth, so a cycle of groups would never end.
            Link link = (Link) group.links.get(i);
            lock.push(link.group);
            simplifyChildren(source, lock);
            lock.pop();
        }

        /*
         * Then move the links of this group to the node or to the parent
         * group, according to the kind of their step.
         */
        for (int i = group.links.size() - 1; i >= 0; i--) {
            // The loop runs backwards so that remove(i) does not shift links still to be visited.
            Link link = (Link) group.links.get(i);
            Step step = link.step;
            // At the node itself there is no parent group.
            Group parent = lock.size() < 2 ? null : lock.get(lock.size() - 2);

            /*
             * Find the kind of the step by which the parent group reaches
             * this group.
             */
            byte parentStep = -1;
            if (parent != null) {
                for (Iterator j = parent.links.iterator(); j.hasNext(); ) {
                    Link parentLink = (Link) j.next();
                    // If several parent links reach this group, the last one's kind wins.
                    // parentStep stays -1 if none does.
                    if (parentLink.group == group) parentStep = parentLink.step.kind;
                }
            }

            switch (step.kind) {
                /*
                 * On the child axis, the links of the step's group are added
                 * to the node; any other axis is handled as in the next case.
                 */
                case 1:
                case 5:
                    // On the child axis, the step itself is dropped and its group's links are
                    // added to the node directly. Other axes fall through.
                    if (step.axis == Axes.AXIS_CHILD) {
						group.links.remove(i);
                        for (Iterator it = link.group.links.iterator(); it.hasNext(); ) {
                            source.links.add(it.next());
                        }
                        break;
                    }

                case 0:
                case 6:
                case 10:
                    // A kind 5 step reaches here only on a non-child axis and stays where it is.
                    // Other kinds move to the node as kind 5, with the same axis and filter.
                    if (step.kind != 5) {
                        Step step1 = new Step((byte) 5, step.axis);
                        step1.setFilter(step.getFilter());
                        source.addLink(step1, link.group);
                        group.links.remove(i);
                    }
                    break;


                /*
                 * These links move to the parent group with the parent's step
                 * kind, or to the node if there is no parent group.
                 */
                case 7:
                case 11:
                    // The new step takes the kind of the parent link, which keeps the link
                    // reachable the same way from one level up.
                    if (parent != null) {
                        Step step1 = new Step(parentStep, step.axis);
                        step1.setFilter(step.getFilter());
                        parent.addLink(step1, link.group);
						group.links.remove(i);
                    } else {
                        Step step2 = new Step((byte) 3, step.axis);
                        step2.setFilter(step.getFilter());
                        source.addLink(step2, link.group);
						group.links.remove(i);
                    }
                    break;


                case 9:
                    // parentStep is 3, 2 or 8 only when a parent exists, so the merge below always
                    // has a parent group.
                    if (parentStep != 3 && parentStep != 2 && parentStep != 8) {
                        /*
                         * Under a step of kind 4, the link moves to the parent
                         * group; otherwise it moves to the node.
                         */
                        if (parentStep == 4) {
                            Step step3 = new Step((byte) 5, step.axis);
                            step3.setFilter(step.getFilter());
                            // An empty target group is not carried over, and the step is added on
                            // its own.
                            if (link.group.links.isEmpty()) {
                                parent.addLink(step3);
                            } else {
                                parent.addLink(step3, link.group);
                            }
                            group.links.remove(i);
                            break;
                        }
                        Step step4 = new Step((byte) 5, step.axis);
                        step4.setFilter(step.getFilter());
                        if (link.group.links.isEmpty()) {
                            source.addLink(step4);
                        } else {
                            source.addLink(step4, link.group);
                        }
						group.links.remove(i);
                        break;
                    }

                    /*
                     * Otherwise the links of the step's group are merged into
                     * the parent group.
                     */
                    if (group.collapsible) {
                        // Collapsibility passes upward along with the merged links.
                        parent.collapsible = true;
                    }
					Group group2 = link.group;
                    // The appended links are visited later by the parent's own backward pass,
                    // which starts only after all its child groups are done.
                    for (int i1 = 0; i1 < group2.links.size(); i1++) {
                        parent.links.add(group2.links.get(i1));
                    }
                    group.links.remove(i);
                    break;

                case 12:
                    // Kind 12 links are dropped together with their groups.
                    group.links.remove(i);
                    break;

                default:
                    // Links of any other kind stay in this group unchanged.
                    break;
            }
        }
    }

    /**
     * Returns {@code null}; this map has no name.
     */
    public String getName() {return null;}

    /**
     * Returns {@code null}; this map has no description.
     */
    public String getDescription() {return null;}

    /**
     * Returns {@code null}; this map has no type.
     */
    public String getType() {return null;}
}
