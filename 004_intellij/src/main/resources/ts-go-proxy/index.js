// ts-go-proxy: answers the IDE's type requests from the TypeScript-Go API session of a running LSP server.
// Usage: node index.js <tsgo binary folder> <@typescript/native-preview folder> <API session pipe> [--trace]
// Reads one request {seq, command, arguments} per line on stdin and writes {seq, body} or {seq, error} per line on
// stdout, with types and symbols in the form the IDE reads from tsserver; with --trace every API request and
// response is written too, as a line "LOG:" {type, message}.
"use strict";
const path = require("node:path");
const readline = require("node:readline");
const { pathToFileURL } = require("node:url");

const [binDir, packageDir, pipe, trace] = process.argv.slice(2);

// TypeScript's numbering of the type flags the IDE reads, by the names TypeScript-Go gives them
const ideTypeFlags = {
  Any: 1 << 0, Unknown: 1 << 1, String: 1 << 2, Number: 1 << 3, Boolean: 1 << 4, Enum: 1 << 5, BigInt: 1 << 6,
  StringLiteral: 1 << 7, NumberLiteral: 1 << 8, BooleanLiteral: 1 << 9, EnumLiteral: 1 << 10, BigIntLiteral: 1 << 11,
  ESSymbol: 1 << 12, UniqueESSymbol: 1 << 13, Void: 1 << 14, Undefined: 1 << 15, Null: 1 << 16, Never: 1 << 17,
  TypeParameter: 1 << 18, Object: 1 << 19, Union: 1 << 20, Intersection: 1 << 21,
};

const write = message => process.stdout.write(JSON.stringify(message) + "\n");

async function main() {
  const load = file => import(pathToFileURL(path.join(packageDir, "dist", file)).href);
  const { API, ObjectFlags, SignatureKind, SymbolFlags, TypeFlags } = await load("api/async/api.js");
  const { getTouchingToken } = await load("ast/astnav.js");

  // the binary is the one the API would start itself; on a pipe it talks to the server the LSP session runs
  const api = new API({ pipe, tsserverPath: path.join(binDir, process.platform === "win32" ? "tsgo.exe" : "tsgo") });
  if (trace) {
    const request = api.client.apiRequest.bind(api.client);
    const log = (type, message) => process.stdout.write("LOG:" + JSON.stringify({ type, message }) + "\n");
    api.client.apiRequest = async (method, params) => {
      log("send-request", { method, params });
      const result = await request(method, params);
      log("receive-response", { method, result });
      return result;
    };
  }

  const snapshots = new Map(); // ideTypeCheckerId (the snapshot's id) to the snapshot
  const projectIds = []; // ideProjectId to the API's project id

  function projectOf(args) {
    const project = snapshots.get(args.ideTypeCheckerId)?.getProjects().find(p => p.id === projectIds[args.ideProjectId]);
    if (!project) throw new Error(`No project ${args.ideProjectId} in snapshot ${args.ideTypeCheckerId}`);
    return project;
  }

  const toSymbol = symbol => symbol && { idStr: String(symbol.id), escapedName: symbol.escapedName, flags: symbol.flags & SymbolFlags.Transient };

  async function toType(checker, type, seen = new Set()) {
    const flags = Object.keys(ideTypeFlags).reduce((f, name) => type.flags & TypeFlags[name] ? f | ideTypeFlags[name] : f, 0);
    // these object flags are numbered alike in TypeScript
    const objectFlags = type.objectFlags & (ObjectFlags.Class | ObjectFlags.Interface | ObjectFlags.Reference | ObjectFlags.Tuple);
    const result = { id: type.id, flags, objectFlags };
    if (seen.has(type.id)) return result;
    seen.add(type.id);
    if (typeof type.value === "bigint") {
      result.value = { base10Value: (type.value < 0n ? -type.value : type.value).toString(), negative: type.value < 0n };
    }
    else if (type.value !== undefined) result.value = type.value;
    if (type.symbol) result.symbol = toSymbol(await type.getSymbol());
    if (type.flags & (TypeFlags.Union | TypeFlags.Intersection)) {
      result.types = await Promise.all((await type.getTypes()).map(t => toType(checker, t, seen)));
    }
    if (type.objectFlags & ObjectFlags.Reference) {
      result.resolvedTypeArguments = await Promise.all((await checker.getTypeArguments(type)).map(t => toType(checker, t, seen)));
    }
    if (type.flags & TypeFlags.TypeParameter) {
      const constraint = await checker.getConstraintOfTypeParameter(type);
      if (constraint) result.constraint = await toType(checker, constraint, seen);
    }
    return result;
  }

  async function toSignature(checker, signature) {
    const returnType = await checker.getReturnTypeOfSignature(signature);
    return {
      parameters: (await signature.getParameters()).map(toSymbol),
      resolvedReturnType: returnType && await toType(checker, returnType),
    };
  }

  const handlers = {
    async ideGetElementType(args) {
      const snapshot = await api.updateSnapshot();
      const project = (args.projectFileName && snapshot.getProject(args.projectFileName)) || await snapshot.getDefaultProjectForFile(args.file);
      const sourceFile = project && await project.program.getSourceFile(args.file);
      if (!sourceFile) {
        await snapshot.dispose();
        return null;
      }
      const pos = sourceFile.getPositionOfLineAndCharacter(args.range.start.line, args.range.start.character);
      const end = sourceFile.getPositionOfLineAndCharacter(args.range.end.line, args.range.end.character);
      // the smallest node of the file's tree that holds the range
      let node = getTouchingToken(sourceFile, pos);
      while (node.parent && (node.end < end || node.id === undefined)) node = node.parent;
      const type = args.typeRequestKind.startsWith("Contextual")
        ? await project.checker.getContextualType(node)
        : await project.checker.getTypeAtLocation(node);
      if (!type) {
        await snapshot.dispose();
        return null;
      }
      // the snapshot lives until the IDE drops the types of this request
      snapshots.set(snapshot.id, snapshot);
      if (!projectIds.includes(project.id)) projectIds.push(project.id);
      return { ...await toType(project.checker, type), ideTypeCheckerId: snapshot.id, ideProjectId: projectIds.indexOf(project.id) };
    },

    async ideGetTypeProperties(args) {
      const project = projectOf(args);
      const checker = project.checker;
      const type = { id: Number(args.typeId) };
      const signatures = async kind => Promise.all((await checker.getSignaturesOfType(type, kind)).map(s => toSignature(checker, s)));
      return {
        flags: ideTypeFlags.Object,
        properties: (await checker.getPropertiesOfType(type)).map(toSymbol),
        callSignatures: await signatures(SignatureKind.Call),
        constructSignatures: await signatures(SignatureKind.Construct),
        indexInfos: [],
        ideTypeCheckerId: args.ideTypeCheckerId,
        ideProjectId: args.ideProjectId,
      };
    },

    async ideGetTypeProperty(args) {
      const property = await projectOf(args).checker.getPropertyOfType({ id: Number(args.typeId) }, args.propertyName);
      return toSymbol(property) ?? null;
    },

    async ideGetSymbolType(args) {
      const checker = projectOf(args).checker;
      const type = await checker.getTypeOfSymbol({ id: Number(args.symbolId) });
      return type ? toType(checker, type) : null;
    },

    async ideDisposeProjectSnapshot(args) {
      const snapshot = snapshots.get(args.ideTypeCheckerId);
      snapshots.delete(args.ideTypeCheckerId);
      await snapshot?.dispose();
      return null;
    },
  };

  const lines = readline.createInterface({ input: process.stdin });
  lines.on("line", async line => {
    const { seq, command, arguments: args } = JSON.parse(line);
    try {
      const handler = handlers[command];
      if (!handler) throw new Error(`Unsupported command ${command}`);
      write({ seq, body: await handler(args) });
    }
    catch (e) {
      write({ seq, error: String(e?.message ?? e) });
    }
  });
  // the IDE closes stdin when it stops the proxy
  lines.on("close", () => api.close().finally(() => process.exit(0)));
}

main().catch(e => {
  process.stderr.write(`${e?.stack ?? e}\n`);
  process.exit(1);
});
