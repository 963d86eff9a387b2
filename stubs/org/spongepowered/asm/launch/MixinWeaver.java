// Stand-in for Mixin: weaves the mixin configs into target/classes after compile, as Mixin does at class load; safe to run twice.
package org.spongepowered.asm.launch;

import static org.objectweb.asm.Opcodes.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.MethodRemapper;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class MixinWeaver {
	private static final String MARK = "Lorg/spongepowered/asm/launch/MixinWeaver$Woven;";
	private static final String PKG = "Lorg/spongepowered/asm/mixin/";
	private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
	private static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";

	private record MixinRef(ClassNode node, int priority, int order, List<String> targets) {
	}

	private final Path dir;
	private final Path pristine;
	private final List<String> errors = new ArrayList<>();
	private int warnings;

	private MixinWeaver(Path dir) {
		this.dir = dir;
		this.pristine = dir.resolveSibling("mixin-pristine");
	}

	public static void main(String[] args) throws IOException {
		new MixinWeaver(Paths.get(args[0])).run();
	}

	private void run() throws IOException {
		List<MixinRef> mixins = new ArrayList<>();
		List<Path> configs;
		try (Stream<Path> s = Files.list(dir)) {
			configs = s.filter(p -> p.getFileName().toString().endsWith(".mixins.json")).sorted().toList();
		}
		for (Path config : configs) {
			JsonObject o = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
			String pkg = o.get("package").getAsString().replace('.', '/');
			// Both the mixins and client lists are woven on every run and the server list is never
			// read; Mixin applies the client list only on the client side and the server list only
			// on a server.
			for (String list : new String[] { "mixins", "client" }) {
				if (!o.has(list))
					continue;
				for (JsonElement e : o.getAsJsonArray(list)) {
					String name = pkg + "/" + e.getAsString().replace('.', '/');
					Path file = dir.resolve(name + ".class");
					if (!Files.exists(file)) {
						warn(config.getFileName() + ": mixin " + name + " is not compiled; skipped");
						continue;
					}
					ClassNode n = read(Files.readAllBytes(file));
					AnnotationNode a = annotation(n.invisibleAnnotations, "Mixin;");
					if (a == null) {
						errors.add(name + " is listed in " + config.getFileName() + " but has no @Mixin");
						continue;
					}
					List<String> targets = new ArrayList<>();
					for (Object t : list(value(a, "value")))
						targets.add(((Type) t).getInternalName());
					for (Object t : list(value(a, "targets")))
						targets.add(((String) t).replace('.', '/'));
					Object priority = value(a, "priority");
					mixins.add(new MixinRef(n, priority == null ? 1000 : (Integer) priority, mixins.size(), targets));
				}
			}
		}
		mixins.sort(Comparator.comparingInt(MixinRef::priority).thenComparingInt(MixinRef::order));
		Map<String, List<MixinRef>> byTarget = new TreeMap<>();
		for (MixinRef m : mixins)
			for (String t : m.targets())
				byTarget.computeIfAbsent(t, k -> new ArrayList<>()).add(m);
		restoreUntargeted(byTarget.keySet());
		for (Map.Entry<String, List<MixinRef>> e : byTarget.entrySet())
			weave(e.getKey(), e.getValue());
		System.out.println("[mixin] " + mixins.size() + " mixins woven into " + byTarget.size() + " classes from "
				+ configs.size() + " configs, " + warnings + " warnings");
		if (!errors.isEmpty())
			throw new IllegalStateException("Mixin weaving failed:\n  " + String.join("\n  ", errors));
	}

	private void warn(String message) {
		warnings++;
		System.out.println("[mixin] WARNING " + message);
	}

	private void restoreUntargeted(Set<String> targets) throws IOException {
		if (!Files.isDirectory(pristine))
			return;
		List<Path> kept;
		try (Stream<Path> s = Files.walk(pristine)) {
			kept = s.filter(p -> p.toString().endsWith(".class")).toList();
		}
		for (Path p : kept) {
			String rel = pristine.relativize(p).toString().replace('\\', '/');
			if (targets.contains(rel.substring(0, rel.length() - 6)))
				continue;
			Path file = dir.resolve(rel);
			if (Files.exists(file) && isWoven(Files.readAllBytes(file)))
				Files.copy(p, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			Files.delete(p);
		}
	}

	private void weave(String target, List<MixinRef> mixins) throws IOException {
		Path file = dir.resolve(target + ".class");
		if (!Files.exists(file)) {
			errors.add("target class " + target + " of " + mixins.stream().map(m -> m.node().name).toList() + " not found");
			return;
		}
		byte[] bytes = Files.readAllBytes(file);
		Path keep = pristine.resolve(target + ".class");
		if (isWoven(bytes)) {
			if (!Files.exists(keep)) {
				errors.add(target + " is already woven but its pristine copy is gone; recompile");
				return;
			}
			bytes = Files.readAllBytes(keep);
		} else {
			Files.createDirectories(keep.getParent());
			Files.write(keep, bytes);
		}
		ClassNode cn = read(bytes);
		for (MixinRef m : mixins)
			apply(cn, m.node());
		if (cn.invisibleAnnotations == null)
			cn.invisibleAnnotations = new ArrayList<>();
		cn.invisibleAnnotations.add(new AnnotationNode(MARK));
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
			@Override
			protected String getCommonSuperClass(String a, String b) {
				return commonSuper(a, b);
			}
		};
		cn.accept(cw);
		Files.write(file, cw.toByteArray());
	}

	private static ClassNode read(byte[] bytes) {
		ClassNode n = new ClassNode();
		new ClassReader(bytes).accept(n, ClassReader.SKIP_FRAMES);
		return n;
	}

	private static boolean isWoven(byte[] bytes) {
		ClassNode n = new ClassNode();
		new ClassReader(bytes).accept(n, ClassReader.SKIP_CODE);
		return n.invisibleAnnotations != null && n.invisibleAnnotations.stream().anyMatch(a -> a.desc.equals(MARK));
	}

	private ClassReader reader(String name) {
		try {
			Path p = dir.resolve(name + ".class");
			if (Files.exists(p))
				return new ClassReader(Files.readAllBytes(p));
			try (InputStream in = MixinWeaver.class.getClassLoader().getResourceAsStream(name + ".class")) {
				return in == null ? null : new ClassReader(in);
			}
		} catch (IOException e) {
			return null;
		}
	}

	private String commonSuper(String a, String b) {
		ClassReader ra = reader(a);
		ClassReader rb = reader(b);
		if (ra == null || rb == null || ((ra.getAccess() | rb.getAccess()) & ACC_INTERFACE) != 0)
			return "java/lang/Object";
		Set<String> chain = new HashSet<>();
		for (String c = a; c != null; c = superOf(c))
			chain.add(c);
		for (String c = b; c != null; c = superOf(c))
			if (chain.contains(c))
				return c;
		return "java/lang/Object";
	}

	private String superOf(String name) {
		ClassReader r = reader(name);
		return r == null ? null : r.getSuperName();
	}

	private static AnnotationNode annotation(List<AnnotationNode> list, String suffix) {
		if (list != null)
			for (AnnotationNode a : list)
				if (a.desc.equals(PKG + suffix))
					return a;
		return null;
	}

	private static Object value(AnnotationNode a, String key) {
		if (a.values != null)
			for (int i = 0; i < a.values.size(); i += 2)
				if (a.values.get(i).equals(key))
					return a.values.get(i + 1);
		return null;
	}

	private static List<?> list(Object v) {
		return v == null ? List.of() : v instanceof List<?> l ? l : List.of(v);
	}

	private static String simple(String internalName) {
		return internalName.substring(internalName.lastIndexOf('/') + 1);
	}

	private static MethodNode method(ClassNode cn, String name, String desc) {
		for (MethodNode m : cn.methods)
			if (m.name.equals(name) && m.desc.equals(desc))
				return m;
		return null;
	}

	private static String unique(String name, String suffix, Predicate<String> taken) {
		String n = name;
		for (int i = 1; taken.test(n); i++)
			n = name + "$" + suffix + (i > 1 ? i : "");
		return n;
	}

	private void apply(ClassNode cn, ClassNode mx) {
		String self = mx.name;
		String tag = simple(self);
		if ((mx.access & ACC_INTERFACE) != 0) {
			applyAccessors(cn, mx, tag);
			return;
		}
		Map<String, String> fieldNames = new HashMap<>();
		Map<String, String> methodNames = new HashMap<>();
		for (FieldNode f : mx.fields) {
			// Instance fields are reported as errors here, while Mixin merges them into the target
			// class.
			if ((f.access & ACC_STATIC) == 0)
				errors.add(tag + ": instance field " + f.name + " is not supported");
			fieldNames.put(f.name, unique(f.name, tag, n -> cn.fields.stream().anyMatch(x -> x.name.equals(n))));
		}
		for (MethodNode m : mx.methods) {
			if (m.name.startsWith("<") || (m.access & ACC_ABSTRACT) != 0)
				continue;
			boolean handler = injector(m) != null;
			String base = handler ? "handler$" + tag + "$" + m.name : m.name;
			methodNames.put(m.name + m.desc, isOverwrite(m) ? m.name
					: unique(base, tag, n -> method(cn, n, m.desc) != null || methodNames.containsValue(n)));
		}
		Remapper remapper = new Remapper() {
			@Override
			public String map(String internalName) {
				return internalName.equals(self) ? cn.name : internalName;
			}

			@Override
			public String mapFieldName(String owner, String name, String descriptor) {
				return owner.equals(self) ? fieldNames.getOrDefault(name, name) : name;
			}

			@Override
			public String mapMethodName(String owner, String name, String descriptor) {
				return owner.equals(self) ? methodNames.getOrDefault(name + descriptor, name) : name;
			}
		};
		for (FieldNode f : mx.fields)
			cn.fields.add(new FieldNode(f.access, fieldNames.get(f.name), remapper.mapDesc(f.desc),
					remapper.mapSignature(f.signature, true), f.value));
		Map<MethodNode, MethodNode> copies = new HashMap<>();
		for (MethodNode m : mx.methods) {
			if (m.name.equals("<init>") || (m.access & ACC_ABSTRACT) != 0)
				continue;
			String name = m.name.equals("<clinit>") ? m.name : methodNames.get(m.name + m.desc);
			MethodNode copy = new MethodNode(m.access, name, remapper.mapMethodDesc(m.desc),
					remapper.mapSignature(m.signature, false), m.exceptions.toArray(new String[0]));
			m.accept(new MethodRemapper(copy, remapper));
			copy.visibleAnnotations = copy.invisibleAnnotations = null;
			copies.put(m, copy);
			if (name.equals("<clinit>")) {
				mergeStaticInit(cn, copy);
			} else if (isOverwrite(m)) {
				MethodNode old = method(cn, name, copy.desc);
				if (old == null) {
					warn(tag + ": @Overwrite target " + cn.name + "." + name + copy.desc + " not found; added");
					cn.methods.add(copy);
				} else {
					copy.access = old.access;
					cn.methods.set(cn.methods.indexOf(old), copy);
				}
			} else {
				if (injector(m) != null)
					copy.access = (copy.access & ~(ACC_PUBLIC | ACC_PROTECTED)) | ACC_PRIVATE | ACC_SYNTHETIC;
				cn.methods.add(copy);
			}
		}
		List<Runnable> actions = new ArrayList<>();
		for (MethodNode m : mx.methods) {
			AnnotationNode a = injector(m);
			if (a != null)
				prepare(cn, tag, a, copies.get(m), actions);
		}
		actions.forEach(Runnable::run);
	}

	private static boolean isOverwrite(MethodNode m) {
		return annotation(m.invisibleAnnotations, "Overwrite;") != null;
	}

	private static AnnotationNode injector(MethodNode m) {
		// Only these four injector kinds are recognised; a method carrying Mixin's @ModifyArg or
		// @ModifyArgs is copied in as a plain method and never called.
		for (String kind : new String[] { "Inject;", "Redirect;", "ModifyVariable;", "ModifyConstant;" }) {
			AnnotationNode a = annotation(m.invisibleAnnotations, "injection/" + kind);
			if (a != null)
				return a;
		}
		return null;
	}

	private void mergeStaticInit(ClassNode cn, MethodNode init) {
		MethodNode old = method(cn, "<clinit>", "()V");
		if (old == null) {
			cn.methods.add(init);
			return;
		}
		LabelNode mixinPart = new LabelNode();
		LabelNode end = new LabelNode();
		for (AbstractInsnNode i : old.instructions.toArray())
			if (i.getOpcode() == RETURN)
				old.instructions.set(i, new JumpInsnNode(GOTO, mixinPart));
		for (AbstractInsnNode i : init.instructions.toArray())
			if (i.getOpcode() == RETURN)
				init.instructions.set(i, new JumpInsnNode(GOTO, end));
		old.instructions.add(mixinPart);
		old.instructions.add(init.instructions);
		old.instructions.add(end);
		old.instructions.add(new InsnNode(RETURN));
		old.tryCatchBlocks.addAll(init.tryCatchBlocks);
		old.maxLocals = Math.max(old.maxLocals, init.maxLocals);
	}

	private void prepare(ClassNode cn, String tag, AnnotationNode a, MethodNode handler, List<Runnable> actions) {
		String kind = a.desc.substring(a.desc.lastIndexOf('/') + 1, a.desc.length() - 1);
		String where = tag + "." + handler.name.substring(("handler$" + tag + "$").length()) + " (@" + kind + ")";
		Object require = value(a, "require");
		boolean handlerStatic = (handler.access & ACC_STATIC) != 0;
		Type[] hargs = Type.getArgumentTypes(handler.desc);
		Type hret = Type.getReturnType(handler.desc);
		List<MethodNode> found = new ArrayList<>();
		for (Object sel : list(value(a, "method"))) {
			String s = (String) sel;
			int p = s.indexOf('(');
			for (MethodNode m : cn.methods)
				if (m.name.equals(p < 0 ? s : s.substring(0, p)) && !m.name.startsWith("handler$")
						&& (p < 0 ? (m.access & ACC_BRIDGE) == 0 : m.desc.equals(s.substring(p))))
					found.add(m);
		}
		int before = actions.size();
		List<String> mismatches = new ArrayList<>();
		for (MethodNode tm : found) {
			Type[] targs = Type.getArgumentTypes(tm.desc);
			boolean isStatic = (tm.access & ACC_STATIC) != 0;
			InsnList insns = tm.instructions;
			String mismatch = isStatic != handlerStatic ? "static-ness differs" : null;
			if (kind.equals("Inject")) {
				String ciDesc = "L" + (Type.getReturnType(tm.desc).getSort() == Type.VOID ? CI : CIR) + ";";
				boolean args = hargs.length > 1;
				// Local capture is not supported: the handler may take only the target's arguments
				// before the callback info, unlike Mixin's locals option on @Inject.
				if (hargs.length == 0 || !hargs[hargs.length - 1].getDescriptor().equals(ciDesc) || hret.getSort() != Type.VOID
						|| (args && !Arrays.equals(Arrays.copyOf(hargs, hargs.length - 1), targs)))
					mismatch = "handler must take the target's arguments (or none) and " + ciDesc;
				boolean cancellable = Boolean.TRUE.equals(value(a, "cancellable"));
				for (Object at : list(value(a, "at"))) {
					String point = (String) value((AnnotationNode) at, "value");
					// Only HEAD, RETURN and TAIL are accepted here, and @At's ordinal, shift and
					// by are not read; Mixin also offers points such as INVOKE, FIELD and NEW.
					if (!point.matches("HEAD|RETURN|TAIL"))
						mismatch = "@At(\"" + point + "\") is not supported";
					if (mismatch != null)
						break;
					List<AbstractInsnNode> nodes = new ArrayList<>();
					if (point.equals("HEAD"))
						nodes.add(insns.getFirst());
					for (AbstractInsnNode i = insns.getLast(); i != null && !point.equals("HEAD"); i = i.getPrevious())
						if (i.getOpcode() >= IRETURN && i.getOpcode() <= RETURN && (point.equals("RETURN") || nodes.isEmpty()))
							nodes.add(i);
					for (AbstractInsnNode node : nodes)
						actions.add(() -> insns.insertBefore(node, callback(cn, tm, handler, cancellable, args, !point.equals("HEAD"))));
				}
			} else if (kind.equals("Redirect")) {
				AnnotationNode at = (AnnotationNode) value(a, "at");
				String t = (String) value(at, "target");
				int semi = t.indexOf(';');
				int paren = t.indexOf('(');
				String owner = t.substring(1, semi);
				String name = t.substring(semi + 1, paren);
				String desc = t.substring(paren);
				// Only static handlers for method calls are accepted here; Mixin also redirects
				// field access and allows instance handlers.
				if (!"INVOKE".equals(value(at, "value")) || !handlerStatic)
					mismatch = "only static handlers of @At(\"INVOKE\") are supported";
				for (AbstractInsnNode i : insns.toArray()) {
					if (mismatch != null || !(i instanceof MethodInsnNode mi) || !mi.owner.equals(owner) || !mi.name.equals(name)
							|| !mi.desc.equals(desc))
						continue;
					List<Type> expect = new ArrayList<>();
					if (mi.getOpcode() != INVOKESTATIC)
						expect.add(Type.getObjectType(owner));
					expect.addAll(Arrays.asList(Type.getArgumentTypes(desc)));
					List<Type> given = Arrays.asList(hargs);
					boolean extra = given.size() > expect.size();
					if (given.size() < expect.size() || !given.subList(0, expect.size()).equals(expect)
							|| (extra && !given.subList(expect.size(), given.size()).equals(Arrays.asList(targs)))
							|| !hret.equals(Type.getReturnType(desc))) {
						mismatch = "handler must take the call's receiver and arguments (then optionally the target's)";
						break;
					}
					actions.add(() -> {
						InsnList l = new InsnList();
						if (extra)
							loadArgs(l, tm);
						l.add(call(cn, handler));
						insns.insertBefore(i, l);
						insns.remove(i);
					});
				}
			} else if (kind.equals("ModifyVariable")) {
				Object ordinal = value(a, "ordinal");
				// Only the target's arguments are candidates, as if Mixin's argsOnly were set;
				// Mixin otherwise also searches the other local variables.
				List<Integer> slots = new ArrayList<>();
				int slot = isStatic ? 0 : 1;
				for (Type t : targs) {
					if (hargs.length == 1 && t.equals(hargs[0]))
						slots.add(slot);
					slot += t.getSize();
				}
				int pick = ordinal == null ? (slots.size() == 1 ? 0 : -1) : (Integer) ordinal;
				// Only HEAD is accepted below, while Mixin's @ModifyVariable also targets points
				// such as LOAD and STORE.
				if (hargs.length != 1 || !hret.equals(hargs[0]) || pick < 0 || pick >= slots.size())
					mismatch = "no single argument of the handler's type";
				else if (!"HEAD".equals(value((AnnotationNode) value(a, "at"), "value")))
					mismatch = "only @At(\"HEAD\") is supported";
				if (mismatch == null) {
					Type t = hargs[0];
					int var = slots.get(pick);
					actions.add(() -> {
						InsnList l = new InsnList();
						if (!isStatic)
							l.add(new VarInsnNode(ALOAD, 0));
						l.add(new VarInsnNode(t.getOpcode(ILOAD), var));
						l.add(call(cn, handler));
						l.add(new VarInsnNode(t.getOpcode(ISTORE), var));
						insns.insert(l);
					});
				}
			} else {
				if (hargs.length != 1 || !hret.equals(hargs[0]))
					mismatch = "handler must take and return the constant's type";
				for (Object c : list(value(a, "constant"))) {
					// Only intValue and stringValue are read here; the other kinds that Mixin's
					// @Constant offers, such as floatValue, longValue or classValue, are not.
					Object want = value((AnnotationNode) c, "intValue");
					if (want == null)
						want = value((AnnotationNode) c, "stringValue");
					for (AbstractInsnNode i : insns.toArray())
						if (mismatch == null && want.equals(constant(i)))
							actions.add(() -> {
								if (!isStatic)
									insns.insertBefore(i, new VarInsnNode(ALOAD, 0));
								insns.insert(i, call(cn, handler));
							});
				}
			}
			if (mismatch != null)
				mismatches.add(cn.name + "." + tm.name + tm.desc + ": " + mismatch);
		}
		int count = actions.size() - before;
		if (!mismatches.isEmpty() && (count == 0 || found.size() == 1))
			errors.add(where + " on " + String.join("; ", mismatches));
		else if (count == 0) {
			String msg = where + ": " + (found.isEmpty() ? "no method " + list(value(a, "method")) + " in " : "no injection point in ")
					+ cn.name;
			// A missing require counts as zero here, so a handler with no match only warns; the
			// injectors.defaultRequire setting in the config, which Mixin uses as the default, is
			// not read.
			if (require != null && (Integer) require > 0)
				errors.add(msg);
			else
				warn(msg);
		} else if (require != null && count < (Integer) require)
			errors.add(where + ": " + count + " injections, " + require + " required");
	}

	private static Object constant(AbstractInsnNode i) {
		int op = i.getOpcode();
		if (op >= ICONST_M1 && op <= ICONST_5)
			return op - ICONST_0;
		if (op == BIPUSH || op == SIPUSH)
			return ((IntInsnNode) i).operand;
		return op == LDC ? ((LdcInsnNode) i).cst : null;
	}

	private static void loadArgs(InsnList l, MethodNode tm) {
		int slot = (tm.access & ACC_STATIC) != 0 ? 0 : 1;
		for (Type t : Type.getArgumentTypes(tm.desc)) {
			l.add(new VarInsnNode(t.getOpcode(ILOAD), slot));
			slot += t.getSize();
		}
	}

	private static MethodInsnNode call(ClassNode cn, MethodNode m) {
		int op = (m.access & ACC_STATIC) != 0 ? INVOKESTATIC : (m.access & ACC_PRIVATE) != 0 ? INVOKESPECIAL : INVOKEVIRTUAL;
		return new MethodInsnNode(op, cn.name, m.name, m.desc, false);
	}

	private static InsnList callback(ClassNode cn, MethodNode tm, MethodNode handler, boolean cancellable, boolean args, boolean atReturn) {
		Type ret = Type.getReturnType(tm.desc);
		boolean returns = ret.getSort() != Type.VOID;
		InsnList l = new InsnList();
		int retVar = -1;
		if (returns && atReturn) {
			retVar = tm.maxLocals;
			tm.maxLocals += ret.getSize();
			l.add(new VarInsnNode(ret.getOpcode(ISTORE), retVar));
		}
		int ciVar = tm.maxLocals++;
		String type = returns ? CIR : CI;
		l.add(new TypeInsnNode(NEW, type));
		l.add(new InsnNode(DUP));
		l.add(new LdcInsnNode(tm.name));
		l.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
		if (returns) {
			if (retVar >= 0) {
				l.add(new VarInsnNode(ret.getOpcode(ILOAD), retVar));
				box(l, ret);
			} else {
				l.add(new InsnNode(ACONST_NULL));
			}
			l.add(new MethodInsnNode(INVOKESPECIAL, CIR, "<init>", "(Ljava/lang/String;ZLjava/lang/Object;)V"));
		} else {
			l.add(new MethodInsnNode(INVOKESPECIAL, CI, "<init>", "(Ljava/lang/String;Z)V"));
		}
		l.add(new VarInsnNode(ASTORE, ciVar));
		if ((tm.access & ACC_STATIC) == 0)
			l.add(new VarInsnNode(ALOAD, 0));
		if (args)
			loadArgs(l, tm);
		l.add(new VarInsnNode(ALOAD, ciVar));
		l.add(call(cn, handler));
		if (cancellable) {
			LabelNode go = new LabelNode();
			l.add(new VarInsnNode(ALOAD, ciVar));
			l.add(new MethodInsnNode(INVOKEVIRTUAL, CI, "isCancelled", "()Z"));
			l.add(new JumpInsnNode(IFEQ, go));
			if (returns) {
				l.add(new VarInsnNode(ALOAD, ciVar));
				l.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
				unbox(l, ret);
			}
			l.add(new InsnNode(ret.getOpcode(IRETURN)));
			l.add(go);
		}
		if (retVar >= 0)
			l.add(new VarInsnNode(ret.getOpcode(ILOAD), retVar));
		return l;
	}

	private static final String[][] BOXES = { { "Z", "java/lang/Boolean", "booleanValue" }, { "B", "java/lang/Byte", "byteValue" },
			{ "C", "java/lang/Character", "charValue" }, { "S", "java/lang/Short", "shortValue" },
			{ "I", "java/lang/Integer", "intValue" }, { "J", "java/lang/Long", "longValue" },
			{ "F", "java/lang/Float", "floatValue" }, { "D", "java/lang/Double", "doubleValue" } };

	private static void box(InsnList l, Type t) {
		for (String[] b : BOXES)
			if (b[0].equals(t.getDescriptor()))
				l.add(new MethodInsnNode(INVOKESTATIC, b[1], "valueOf", "(" + b[0] + ")L" + b[1] + ";"));
	}

	private static void unbox(InsnList l, Type t) {
		for (String[] b : BOXES)
			if (b[0].equals(t.getDescriptor())) {
				l.add(new TypeInsnNode(CHECKCAST, b[1]));
				l.add(new MethodInsnNode(INVOKEVIRTUAL, b[1], b[2], "()" + b[0]));
				return;
			}
		l.add(new TypeInsnNode(CHECKCAST, t.getSort() == Type.ARRAY ? t.getDescriptor() : t.getInternalName()));
	}

	private void applyAccessors(ClassNode cn, ClassNode mx, String tag) {
		if (!cn.interfaces.contains(mx.name))
			cn.interfaces.add(mx.name);
		for (MethodNode m : mx.methods) {
			AnnotationNode acc = annotation(m.invisibleAnnotations, "gen/Accessor;");
			AnnotationNode inv = annotation(m.invisibleAnnotations, "gen/Invoker;");
			if (acc == null && inv == null)
				continue;
			String name = (String) value(acc != null ? acc : inv, "value");
			if (name == null || name.isEmpty()) {
				name = m.name.replaceFirst(acc != null ? "^(get|set|is)" : "^(call|invoke)", "");
				name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
			}
			Type[] args = Type.getArgumentTypes(m.desc);
			Type ret = Type.getReturnType(m.desc);
			MethodNode gen = new MethodNode(ACC_PUBLIC | ACC_SYNTHETIC, m.name, m.desc, null, null);
			InsnList l = gen.instructions;
			String problem = method(cn, m.name, m.desc) != null ? "the target already has " + m.name + m.desc : null;
			if (acc != null) {
				String f = name;
				FieldNode field = cn.fields.stream().filter(x -> x.name.equals(f)).findFirst().orElse(null);
				boolean setter = args.length == 1 && ret.getSort() == Type.VOID;
				Type ft = setter ? args[0] : ret;
				// Static fields are rejected here, though Mixin also generates static accessors. A
				// setter for a final field fails here, whereas Mixin accepts it when the accessor
				// carries @Mutable.
				if (field == null || !field.desc.equals(ft.getDescriptor()) || (field.access & ACC_STATIC) != 0 || (args.length > 1))
					problem = "no instance field " + f + " " + ft.getDescriptor();
				else if (setter && (field.access & ACC_FINAL) != 0)
					problem = "field " + f + " is final";
				l.add(new VarInsnNode(ALOAD, 0));
				if (setter) {
					l.add(new VarInsnNode(ft.getOpcode(ILOAD), 1));
					l.add(new FieldInsnNode(PUTFIELD, cn.name, f, ft.getDescriptor()));
					l.add(new InsnNode(RETURN));
				} else {
					l.add(new FieldInsnNode(GETFIELD, cn.name, f, ft.getDescriptor()));
					l.add(new InsnNode(ret.getOpcode(IRETURN)));
				}
			} else {
				MethodNode target = method(cn, name, m.desc);
				// Static target methods are rejected here, while Mixin also supports static
				// invokers.
				if (target == null || (target.access & ACC_STATIC) != 0)
					problem = "no instance method " + name + m.desc;
				else {
					l.add(new VarInsnNode(ALOAD, 0));
					loadArgs(l, gen);
					l.add(call(cn, target));
					l.add(new InsnNode(ret.getOpcode(IRETURN)));
				}
			}
			if (problem != null)
				errors.add(tag + "." + m.name + " on " + cn.name + ": " + problem);
			else
				cn.methods.add(gen);
		}
	}
}
