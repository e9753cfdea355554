/*
 * Runs shell commands and changes file modes on Android by starting child processes. Commands
 * given as one string go straight to Runtime.exec, while execCommands and
 * changeFilesModeQuicklyForAndroid feed lines to the standard input of /system/bin/sh. The chmod
 * helpers walk a directory tree, either one process per file (changeFilesMode, changeModeDirs) or
 * one shell that runs a single chmod built from glob patterns. The instance methods need
 * getCommandExecutor first; every other member is static.
 */
package com.prisavo.tools;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Linux环境命令执行器
 */
public class CommandExecutor {
	
	private static final String TAG = "CommandExecutor";
	private static final boolean DEBUG = true;

	private CommandExecutor() //单例模式
	{
		
	}
	
	private static CommandExecutor executor = null;
	
	/**
	 * The shared instance is created on the first call and reused after that.
	 */
	public static CommandExecutor getCommandExecutor() {
		
		if (executor == null) {
			executor = new CommandExecutor();
		}
		
		return executor ;
	}
	
	/**
	 * 执行多个命令
	 * @param commands
	 * @return
	 */
	public boolean execCommands(String[] commands )
	{
		try {
			Process proc = Runtime.getRuntime().exec("/system/bin/sh", null,
						new File("/system/bin"));
			if (proc != null) {
				// Each line written here reaches sh as one command. Closing the writer ends sh's
				// input, so sh exits after the last command and waitFor can return.
				PrintWriter out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(proc.getOutputStream())), true);
				for (int i = 0; i < commands.length; i++) {
					out.println(commands[i]);
				}
				out.close();
				proc.waitFor();
				proc.destroy();
				// The result is true once the shell has exited, whatever the individual commands
				// returned. It is false only if starting or waiting throws.
				return true;
			}
		} catch (IOException e) {   
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 执行多个命令
	 * @param commandList
	 * @return
	 */
	public boolean execCommands(List<String> commandList )
	{
		try {
			Process proc = Runtime.getRuntime().exec("/system/bin/sh", null,
						new File("/system/bin"));
			if (proc != null) {
				PrintWriter out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(proc.getOutputStream())), true);
				for (String command : commandList  ) {
					out.println(command);
				}
				out.close();
				proc.waitFor();
				proc.destroy();
				return true;
			}
		} catch (IOException e) {   
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	
	/**
	 * This is a no-op when rootFile does not exist.
	 */
	public static void changeFilesMode(File rootFile , String mode ) {
		if (!rootFile.exists()) {
			return ;
		}
		
		/*	把该文件路径下的 级联目录权限修改为 mod*/
		execCommandWithWaitFor("chmod " + mode + " " + rootFile.getAbsolutePath());
		
		// Each chmod is waited for, so the modes are set when this returns and a caller can run
		// the files at once. Each subdirectory is chmodded twice: once here and once as the root
		// of its recursive call.
		if (rootFile.isDirectory()) {
			
			for ( File curFile : rootFile.listFiles() ) {
				execCommandWithWaitFor("chmod " + mode + " " + curFile.getAbsolutePath());
				if (curFile.isDirectory()) {
					changeFilesMode(curFile, mode);
				}
			}
			
		}
		
	}
	
	/**
	 * 快速执行修改文件权限
	 * @param rootFile
	 * @param mode
	 */
	public static void changeFilesModeQuicklyForAndroid(File rootFile , String mode ) {

		StringBuilder builder = new StringBuilder(1024);
		builder.append(".");
		// 	使用相对于rootFile的路径
		assemblingCommand(builder, rootFile, rootFile.getAbsolutePath());
		String command = ("chmod " + mode + " " + builder.toString());
		Log.d(TAG, command);
		
		// Only a log line is written for long commands. The command still runs.
		if (command.length() > 1024) {
			Log.e(TAG, "command too long ,the length is " + command.length());
		}
		try {
			Process proc = Runtime.getRuntime().exec("/system/bin/sh", null,
					new File("/system/bin"));
			if (proc != null) {
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(proc.getOutputStream())), true);
				// The globs are relative to rootFile, so the shell must cd there before the chmod
				// runs.
				out.println("cd " + shellQuote(rootFile.getAbsolutePath()));
				out.println(command);
				out.close();
				proc.waitFor();
				proc.destroy();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 由于此方法修改了 parentsFile 的权限,所有该方法一般适用于安装某个APK的时候,用来修改文件的父级目录权限
	 * @param curFile
	 * @param ParentsFile  这个在递归的过程中就是一个标记,什么时候停止的标志
	 * @param mode
	 */
	public static void changeParentsModeQuicklyForAndroid(File curFile , File ParentsFile , String mode ) {
		//递归修改权限
		boolean isTopFile= curFile.getAbsolutePath().equals(ParentsFile.getAbsolutePath());
		// This chmods curFile and each ancestor up to, but not including, ParentsFile. For cur
		// /a/b/c and ParentsFile /a, it chmods /a/b/c and then /a/b.
		if (!isTopFile ) {
			execCommandWithWaitFor("chmod " + mode + " " + curFile.getAbsolutePath());
			changeParentsModeQuicklyForAndroid(curFile.getParentFile(), ParentsFile, mode);
		}
	}
	
	
	private static void assemblingCommand(StringBuilder builder, File rootFile, String headPath) {
		if (!rootFile.exists()) {
			return ;
		}
		
		if (rootFile.isDirectory()) {
			builder.append(" ");
			// This strips headPath to make the path relative. The root itself becomes "." and
			// /root/x becomes "./x".
			String relativePath = "." + rootFile.getAbsolutePath().substring(headPath.length());
			builder.append(shellQuote(relativePath) + "/*");
			for (File curFile : rootFile.listFiles()) {
				if (curFile.isDirectory()) {
					assemblingCommand(builder, curFile, headPath);
				}
			}
		}
	}
	
	private static String shellQuote(String value) {
		// Each single quote becomes '\'' (close, escaped quote, reopen), so any path reaches the
		// shell as one literal word.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	/**
	 * 逐个执行chmod命令,递归修改目录下所有文件的权限
	 * @param file 文件目录
	 * @param mode 默认修改的权限
	 * @deprecated 
	 */
	@Deprecated
	public static void changeModeDirs( File file , String mode ){
		if (!file.exists()) {
			return ;
		}
		for (File curFile : file.listFiles()  ) {
			try {
				// The process is started but not waited for, so the modes may not be set yet when
				// the loop moves on.
				Runtime.getRuntime().exec("chmod "+mode +" "+ curFile.getAbsolutePath());
				Log.d("command", "chmod "+mode +" "+ curFile.getAbsolutePath());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (curFile.isDirectory()) {//如果是文件夹,递归修改
				changeModeDirs(curFile, mode);
			}
		}
	}
	
	/**
	 * 执行单个命令,不关心执行结果,也不阻赛
	 * @param command
	 */
	public static void execCommand(String command) {
		try {
			// Runtime.exec splits this string on whitespace and runs it without a shell, so pipes
			// and redirects are not interpreted.
			Runtime.getRuntime().exec(command);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**执行完命令之后,会阻赛
	 * @param command
	 */
	public static void execCommandWithWaitFor(String command) {
		try {
			Runtime.getRuntime().exec(command).waitFor();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static InputStream getCommandConsole( String command ) {
		Process curProcess = null;
		try {
			curProcess = Runtime.getRuntime().exec(command );
			// This returns the live stdout of a process that may still be running. The caller
			// reads it as output arrives. It is null if exec throws.
			return curProcess.getInputStream();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		
		return null;
	}

	public static InputStream getCommandConsoleWithBlock( String command ) {
		Process curProcess = null;
		try {
			curProcess = Runtime.getRuntime().exec(command );
			// The output is read in full before waiting, so a command with more output than the
			// pipe holds can still end.
			InputStream input = new ByteArrayInputStream(IOUtils.toByteArray(curProcess.getInputStream()));
			curProcess.waitFor();
			// The stream is an in-memory copy, so it stays readable after the process is gone.
			return input;
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e) {  
			e.printStackTrace();
		}
		
		return null;
	}

}
