// Stand-in for FineReport's EngineModule: only its name is used.
package com.fr.report.module;

public class EngineModule {
}
